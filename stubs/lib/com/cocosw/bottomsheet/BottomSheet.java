// Stand-in for cocosw BottomSheet (com.cocosw.bottomsheet.BottomSheet) and its Builder: title, sheet (a menu resource),
// listener and show. A dialog at the bottom lists the menu's items; a click passes the item's id to the listener.
// The library's aar needs the support library's ViewDragHelper, which the support stand-in does not have.
package com.cocosw.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class BottomSheet extends Dialog {
    public BottomSheet(Context context, int theme) { super(context, theme); }

    public static class Builder {
        final Context context;
        final int theme;
        CharSequence title;
        int menu;
        DialogInterface.OnClickListener listener;

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder title(CharSequence t) { title = t; return this; }

        public Builder sheet(int menuRes) { menu = menuRes; return this; }

        public Builder listener(DialogInterface.OnClickListener l) { listener = l; return this; }

        public BottomSheet show() {
            final BottomSheet sheet = new BottomSheet(context, theme);
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            TextView head = new TextView(context);
            head.setText(title);
            head.setPadding(pad, pad, pad, pad);
            list.addView(head);
            Menu m = new PopupMenu(context, head).getMenu();
            new MenuInflater(context).inflate(menu, m);
            for (int i = 0; i < m.size(); i++) {
                final MenuItem item = m.getItem(i);
                TextView row = new TextView(context);
                row.setText(item.getTitle());
                row.setPadding(pad, pad, pad, pad);
                row.setOnClickListener(v -> {
                    listener.onClick(sheet, item.getItemId());
                    sheet.dismiss();
                });
                list.addView(row);
            }
            sheet.setContentView(list);
            sheet.getWindow().setGravity(Gravity.BOTTOM);
            sheet.show();
            return sheet;
        }
    }
}
