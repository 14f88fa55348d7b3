/*
 * A dialog pinned to the top of the window, with no dimming, that shows two text menu entries
 * chosen from three menu types (0, 1 and 2). Calling hide with one type marks it as hidden and
 * relabels the two entries with the other two types in ascending order, while getHidden returns
 * the hidden type's label. The type fields record what each entry shows, so callers can read them
 * back after a tap.
 */
package com.belvalor.xiangla.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;

public class MenuDialog extends Dialog {
    private View            contentView;
    private TextView        menu1;
    private TextView        menu2;

    // Menu types: 0 = 今日更新, 1 = 顺便看看, 2 = 历史精华
    private int             menu1Type = 1;
    private int             menu2Type = 2;

    /**
     * Starts at 0, consistent with the default menu types above.
     */
    private int             hiddenType = 0;

    public MenuDialog(Context context) {
        super(context, R.style.Theme_Transparent);
        contentView = LayoutInflater.from(context).inflate(R.layout.menu_dialog, null);
        setContentView(contentView);
        menu1 = (TextView) findViewById(R.id.menu_dialog_tv_1);
        menu2 = (TextView) findViewById(R.id.menu_dialog_tv_2);
        setCanceledOnTouchOutside(true);

        // Gravity.TOP anchors the dialog at the top, and a dimAmount of 0 leaves whatever is
        // behind the dialog undarkened.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.TOP;
        p.dimAmount = 0;
        getWindow().setAttributes(p);
    }

    /**
     * This constructor and the next one do not inflate the menu layout, so menu1 and menu2 stay
     * null and the window keeps its default placement.
     */
    public MenuDialog(Context context, int theme) {
        super(context, theme);
    }

    public MenuDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * A value of -1 leaves that coordinate unchanged; for example, setPosition(-1, 120) sets only
     * y to 120, which is an offset from the top because gravity is TOP.
     */
    public void setPosition(int x, int y) {
        WindowManager.LayoutParams p = getWindow().getAttributes();
        if (-1 != x)
            p.x = x;
        if (-1 != y)
            p.y = y;
        getWindow().setAttributes(p);
    }

    public TextView getMenu1() {
        return menu1;
    }

    public TextView getMenu2() {
        return menu2;
    }

    /**
     * The label is set before the type is stored, so an unknown type throws in getTypeName and
     * leaves menu1Type unchanged.
     */
    public void setMenu1Type(int type) {
        setType(menu1, type);
        menu1Type = type;
    }

    public void setMenu2Type(int type) {
        setType(menu2, type);
        menu2Type = type;
    }

    public int getMenu1Type() {
        return menu1Type;
    }

    public int getMenu2Type() {
        return menu2Type;
    }

    public void setType(TextView tv, int type) {
        tv.setText(getTypeName(type));
    }

    /**
     * For example, hide(2) gives entry 1 type 0 and entry 2 type 1. A value outside 0 to 2 is
     * stored but relabels nothing, and a later getHidden then throws.
     */
    public void hide(int type) {
        hiddenType = type;
        if (type == 0) {
            setMenu1Type(1);
            setMenu2Type(2);
        } else if (type == 2) {
            setMenu1Type(0);
            setMenu2Type(1);
        } else if (type == 1) {
            setMenu1Type(0);
            setMenu2Type(2);
        }
    }

    public CharSequence getHidden() {
        return getTypeName(hiddenType);
    }

    /**
     * Maps types 0, 1 and 2 to their labels and throws IllegalArgumentException for any other
     * value.
     */
    public String getTypeName(int type) {
        String result;
        if (type == 0) {
            result = "今日更新";
        } else if (type == 2) {
            result = "历史精华";
        } else if (type == 1) {
            result = "顺便看看";
        } else {
            throw new IllegalArgumentException("type not found " + type);
        }
        return result;
    }
}
