// Stand-in for MaterialSpinner (not served here): a Spinner whose first row is a hint. The framework
// keeps its own positions, hint row included; the app sees the adapter's own: its listener hears -1
// for the hint row, and the selected item is null while the hint shows. An error set with setError
// shows in the hint row until it is cleared or an item is chosen.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class MaterialSpinner extends AppCompatSpinner {
    private CharSequence hint;
    private CharSequence error;
    private HintAdapter hintAdapter;

    public MaterialSpinner(Context context) {
        super(context);
    }

    /**
     * The library's own XML attributes, such as its hint, are not read by this stub; the hint and
     * error come only from setHint and setError.
     */
    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        refresh();
    }

    public void setError(CharSequence error) {
        this.error = error;
        refresh();
    }

    private void refresh() {
        if (hintAdapter != null) {
            hintAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        hintAdapter = new HintAdapter(adapter);
        super.setAdapter(hintAdapter);
    }

    @Override
    public Object getSelectedItem() {
        int position = getSelectedItemPosition() - 1;
        return position < 0 || hintAdapter == null ? null : hintAdapter.inner.getItem(position);
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (error != null && position > 0) {
                    setError(null);
                }
                listener.onItemSelected(parent, view, position - 1, id);
            }

            // The hint row shows: reported as position -1.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onItemSelected(parent, null, -1, -1);
            }
        });
    }

    private class HintAdapter extends BaseAdapter {
        final SpinnerAdapter inner;

        HintAdapter(SpinnerAdapter inner) {
            this.inner = inner;
        }

        @Override
        public int getCount() {
            return inner.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : inner.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : inner.getItemId(position - 1);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Here the error replaces the hint text in the first row, whereas the library draws the
         * error beneath the spinner's underline.
         */
        private View hintView(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setPadding(16, 16, 16, 16);
            view.setText(error != null ? error : hint);
            view.setTextColor(error != null ? Color.RED : Color.GRAY);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent) : inner.getView(position - 1, null, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent) : inner.getDropDownView(position - 1, null, parent);
        }
    }
}
