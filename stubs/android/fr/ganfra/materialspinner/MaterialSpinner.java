/*
 * Stand-in for the MaterialSpinner library, which no package registry serves: a Spinner whose
 * position 0 is a hint row (android:hint in the layout) meaning nothing chosen, with the adapter's
 * items from position 1 on; setError shows its message in red in place of the hint.
 */
package fr.ganfra.materialspinner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class MaterialSpinner extends Spinner {
    private final String hint;
    private CharSequence error;
    private BaseAdapter rows;

    /**
     * Only the inflation constructor exists in this stub, while the library also offers
     * MaterialSpinner(Context) and a three-argument constructor, so this stub cannot be built from
     * code.
     */
    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        hint = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
    }

    @Override
    public void setAdapter(final SpinnerAdapter items) {
        rows = new BaseAdapter() {
            public int getCount() {
                return items.getCount() + 1;
            }

            public Object getItem(int position) {
                return position == 0 ? hint : items.getItem(position - 1);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return position == 0 ? hintRow(items.getView(0, null, parent))
                        : items.getView(position - 1, null, parent);
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return position == 0 ? hintRow(items.getDropDownView(0, null, parent))
                        : items.getDropDownView(position - 1, null, parent);
            }
        };
        super.setAdapter(rows);
    }

    private View hintRow(View row) {
        TextView text = (TextView) row;
        text.setText(error == null ? hint : error);
        text.setTextColor(error == null ? Color.GRAY : Color.RED);
        return row;
    }

    public void setError(CharSequence error) {
        this.error = error;
        rows.notifyDataSetChanged();
    }
}
