/*
 * Parent user built by copying a UserVO's fields. It loads the parent's children from ChildDao on
 * first use and keeps one of them as the current child. getStu decides which child is current, and
 * getStuId, getStuName and getClassId call it when none is cached. reset drops both caches and
 * loads again.
 */
package com.almevel.android.hscomm3.pojo;

import com.almevel.android.hscomm3.comm.MyApplication;
import com.almevel.android.hscomm3.thirdparty.easemob.db.ChildDao;

import java.util.List;

/**
 * 家长信息
 */

public class ParentVO extends UserVO {

	private static final long serialVersionUID = 1L;
	
	private List<BindStuVO>listStudent;
	
	private BindStuVO bindStu;
	
	public List<BindStuVO> getList()
	{
		// Loads only when listStudent is null, so later calls return the cached list until reset.
		if(listStudent==null)
		{
			ChildDao imDao=new ChildDao(MyApplication.getInstance());
			listStudent=imDao.getAllChild();
			
		}
		return listStudent;
	}
	
	public BindStuVO getStu()
	{
		if(listStudent==null)
		{
			getList();
		}
		
		int count=0;
		// Scans from the last index down to the first, so when several children have select "1",
		// the one left in bindStu has the lowest index. For example, flags at indexes 1 and 3
		// leave index 1 with a count of 2.
		for(int i=listStudent.size()-1;i>=0;i--)
		{
			if("1".equals(listStudent.get(i).getSelect()))
			{
				count++;
				bindStu=listStudent.get(i);
				
			}
		}
		
		// When no child is selected, the first one becomes current and is marked "1" in memory.
		if(count==0&&listStudent.size()>0)
		{
			bindStu=listStudent.get(0);
			bindStu.setSelect("1");
		}
		
		// Calls updateChildFlag with bindStu's uid only when the choice was defaulted or narrowed
		// from several. Exactly one selected child triggers no database call.
		if((count==0&&listStudent.size()>0)||count>1)
		{
			ChildDao imDao=new ChildDao(MyApplication.getInstance());
			imDao.updateChildFlag(bindStu.getUid());
		}
		
		// An empty list leaves bindStu as it was, possibly null, so the getters below that
		// dereference it rely on at least one child being loaded.
		return bindStu;
	}
	
	public String getStuId()
	{
		if(bindStu==null)
		{
			getStu();
		}
		
		return bindStu.getUid();
	}
	
	public String getStuName()
	{
		if(bindStu==null)
		{
			getStu();
		}
		
		return bindStu.getName();
	}
	
	@Override
	public String getClassId()
	{
		if(bindStu==null)
		{
			getStu();
		}
		return bindStu.getClassId();
	}
	
	public void reset(ChildDao imDao)
	{
		// Clearing the list also empties any list a caller got earlier from getList, since it is
		// the same object. getStu then loads a fresh list and selects again.
		bindStu=null;
		listStudent.clear();
		listStudent=null;
		getStu();
	}
	
	/**
	 * Copies each listed UserVO property through its setter. listStudent and bindStu start null
	 * and are filled on demand.
	 */
	public ParentVO(UserVO userVO)
	{
		setAdminLevel(userVO.getAdminLevel());
		setAttRoleId(userVO.getAttRoleId());
		setBigPic(userVO.getBigPic());
		setBMobile(userVO.getBMobile());
		setChildrenId(userVO.getChildrenId());
		setCity(userVO.getCity());
		setCityName(userVO.getCityName());
		setClassId(userVO.getClassId());
		setClassName(userVO.getClassName());
		setDefaultSmallPic(userVO.getDefaultSmallPic());
		setEmail(userVO.getEmail());
		setGradeName(userVO.getGradeName());
		setIdcard(userVO.getIdcard());
		setIsLock(userVO.getIsLock());
		setLocation(userVO.getLocation());
		setMobilephone(userVO.getMobilephone());
		setParentId(userVO.getParentId());
		setPassword(userVO.getPassword());
		setPopedom(userVO.getPopedom());
		setProvince(userVO.getProvince());
		setRealname(userVO.getRealname());
		setRegion(userVO.getRegion());
		setSchoolId(userVO.getSchoolId());
		setSchoolName(userVO.getSchoolName());
		setSessionId(userVO.getSessionId());
		setSex(userVO.getSex());
		setSmallPic(userVO.getSmallPic());
		setStudentNumber(userVO.getStudentNumber());
		setStudentRole(userVO.getStudentRole());
		setUid(userVO.getUid());
		setUname(userVO.getUname());
		setUserAttribute(userVO.getUserAttribute());
		setUserFlag(userVO.getUserFlag());
		setUserGradeId(userVO.getUserGradeId());
		setUserRelationId(userVO.getUserRelationId());
		setUuid(userVO.getUuid());
		setIsHasName(userVO.getIsHasName());
	}

}
