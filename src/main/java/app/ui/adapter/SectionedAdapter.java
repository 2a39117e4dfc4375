/*
 * Flattens several child adapters into one list, placing a header row before each section.
 * Sections keep insertion order in a LinkedHashMap, and headerAdapter holds the titles in that
 * same order, so header index i belongs to section i. Every position method walks the sections in
 * order and subtracts count + 1 per section; offset 0 within a section is its header, and offset k
 * is child item k - 1.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedAdapter extends BaseAdapter {

    /**
     * Public, so a caller can change it, but adding to it directly skips headerAdapter and breaks
     * the pairing of header index to section.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final HeaderAdapter headerAdapter;

    public SectionedAdapter(Context context, int headerLayoutId) {
        headerAdapter = new HeaderAdapter(context);
    }

    public void addSection(String section, Adapter adapter) {
        headerAdapter.add(section);
        sections.put(section, adapter);
    }

    public void clear() {
        sections.clear();
        headerAdapter.clear();
    }

    /**
     * Example: sections of 2 and 3 items take 3 and 4 rows. Position 4 becomes 4 - 3 = 1 inside
     * the second section, so the method returns 1. A position past the end gives -1.
     */
    public int getSectionForPosition(int position) {
        int sectionIndex = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0 || position < size) {
                return sectionIndex;
            }

            position -= size;
            sectionIndex++;
        }
        return -1;
    }

    /**
     * Returns -1 both for a header row and past the end. In the same example, position 4 gives 0,
     * the first item of the second section.
     */
    public int getPositionInSection(int position) {
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0 || position < size) {
                return position - 1;
            }

            position -= size;
        }
        return -1;
    }

    public int getSectionCount() {
        return sections.size();
    }

    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : this.sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    public Object getItem(int position) {
        for (Object section : this.sections.keySet()) {
            // check if position inside this section
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) return section;
            if (position < size) return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        int total = 1;
        for (Adapter adapter : this.sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    /**
     * Type 0 is reserved for headers. Each child's types are shifted by 1 plus the type counts of
     * all earlier sections, which keeps every result below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        int base = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) return 0;
            if (position < size) return base + adapter.getItemViewType(position - 1);

            position -= size;
            base += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Header rows (type 0) are not selectable. A position past the end returns -1 and so counts as
     * enabled.
     */
    public boolean isEnabled(int position) {
        return getItemViewType(position) != 0;
    }

    /**
     * The list recycles views by getItemViewType, so the convertView passed to a header or a child
     * was last built for that same type.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) return headerAdapter.getView(sectionIndex, convertView, parent);
            if (position < size) return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionIndex++;
        }
        return null;
    }
}
