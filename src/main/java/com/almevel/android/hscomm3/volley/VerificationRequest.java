package com.almevel.android.hscomm3.volley;

import com.android.volley.Response;
import com.almevel.android.hscomm3.pojo.BaseVO;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Adds no behavior of its own; every argument goes unchanged to JsonReqeust, so it differs only by
 * type.
 */
public class VerificationRequest extends JsonReqeust
{

    /**
     * 构造方法
     *
     * @param interfaceName 接口名称
     * @param data          参数对象以及参数名称对应关系
     * @param type          数据类型
     * @param listener      成功回调
     * @param errorListener 失败回调
     */
    public VerificationRequest(String interfaceName, Map<String, String> data, Type type, Response.Listener<BaseVO> listener, Response.ErrorListener errorListener)
    {
        super(interfaceName, data, type, listener, errorListener);
    }

}
