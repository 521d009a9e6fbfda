/*
 * Builds the side menu's list of ResideMenuItem entries by walking the compiled XML resource
 * R.xml.default_menus with a pull parser. loadMenusFromXml opens the resource and calls
 * beginDocument to reach and check the root "menus" tag. It then reads every start tag under that
 * root through the Menus styleable, and asks hideMenuItem, which checks the current user from
 * MainHolder against MyConfig, whether to drop the "menu_update" entry. A parse or runtime error
 * is logged and ends parsing, and the items collected so far are still returned; the parser is
 * closed in every case.
 */
package com.almevel.android.hscomm3.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.thirdparty.residemenu.ResideMenuItem;
import com.almevel.android.hscomm3.volley.MyConfig;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML解析
 */
public class XmlUtils {

    protected static final String TAG = "HSCOMM3_" + XmlUtils.class.getSimpleName();

    private static final String TAG_MENUS = "menus";
    private static final String TAG_MENU_ITEM = "item";


    /**
     * Skips everything before the first start tag (prolog, comments, whitespace) and leaves the
     * parser on that tag, so a following getDepth() reports the root's depth. It throws if the
     * document ends with no start tag or if the first element's name differs from
     * firstElementName.
     */
    public static final void beginDocument(XmlPullParser parser, String firstElementName) throws XmlPullParserException, IOException {

        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {

        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        if (!parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + firstElementName);
        }

    }

    /**
     * 加载菜单
     */
    public static ArrayList<ResideMenuItem> loadMenusFromXml(Context context, View.OnClickListener onClickListener) {
        ArrayList<ResideMenuItem> items = new ArrayList<>();

        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(R.xml.default_menus);

            // This view reads the attributes of whatever tag the parser is on at the moment of
            // each read, so the obtainStyledAttributes call below sees the current item's
            // attributes on every pass.
            AttributeSet attrs = Xml.asAttributeSet(parser);

            beginDocument(parser, TAG_MENUS);

            // Root depth, 1 here. The loop stops at the END_TAG whose depth is not greater than
            // this (the closing "menus"), or at END_DOCUMENT. Start tags at any deeper level, not
            // only direct children, reach the body.
            final int depth = parser.getDepth();
            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();

                // Each TypedArray is recycled on both the hidden path and the normal path before
                // the next tag is read.
                final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Menus);

                //隐藏"版本更新"菜单
                if (hideMenuItem(context, a)) {
                    a.recycle();
                    continue;
                }

                if (TAG_MENU_ITEM.equals(name)) {
                    ResideMenuItem item = new ResideMenuItem(context);
                    // Indexes 0 to 3 are positions inside the R.styleable.Menus array, so they
                    // follow the order of attributes declared there. A missing id or icon yields
                    // 0, and a missing title yields null.
                    item.setId(a.getResourceId(0, 0));
                    item.setIcon(a.getResourceId(1, 0));
                    item.setTitle(a.getString(2));
                    item.setBackground(a.getDrawable(3));
                    item.setOnClickListener(onClickListener);

                    items.add(item);

                }
                a.recycle();
            }
        } catch (XmlPullParserException e) {
            Log.w(TAG, "Got exception parsing menus.", e);
        } catch (IOException e) {
            Log.w(TAG, "Got exception parsing menus.", e);
        } catch (RuntimeException e) {
            Log.w(TAG, "Got exception parsing menus.", e);
        } finally {
            // parser is still null when getXml itself threw, so there is nothing to close.
            if (parser != null) {
                parser.close();
            }
        }

        return items;
    }

    /**
     * Returns true only when a user is set, the hidden-function text for that user's attribute
     * contains "menu_update" as a substring, and the tag's index-0 resource id equals the id
     * resource named "menu_update". With no user, the result is false.
     */
    private static boolean hideMenuItem(Context context, TypedArray a) {
        boolean hideMenuItem = false; //默认显示

        UserVO currentUser = MainHolder.Instance().getUser();
        if (currentUser != null) {
            String userAttribute = currentUser.getUserAttribute(); //用户属性

            String hideFunc = MyConfig.getInstance().hideFunction(userAttribute).toString(); //当前用户需要隐藏的菜单ID

            if (hideFunc.contains("menu_update")) {
                // getIdentifier gives 0 when no such id resource exists, and 0 then equals the
                // default from getResourceId(0, 0) for any tag without an id, so such tags would
                // be hidden.
                int idMenuUpdate = context.getResources().getIdentifier("menu_update", "id", context.getPackageName());
                int resourceId = a.getResourceId(0, 0); //menu ID

                if (idMenuUpdate == resourceId) {
                    hideMenuItem = true;
                }
            }
        }

        return hideMenuItem;
    }
}
