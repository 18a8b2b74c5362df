/*
 * Flattens several BaseAdapters into one list and can put a title header row before each non-empty
 * section. Every position-based call goes through convertToSectionIndex, which walks _Sections in
 * order to find the Section that owns a list position and the position relative to that section.
 * The Section then removes its header slot and hands the remaining position to its own adapter.
 * View type 0 is reserved for headers, and each section's view types are shifted past those of
 * earlier sections. Each added adapter gets an observer that passes its change notifications on to
 * this adapter.
 */
package jp.evvitor.evsmart;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.evvitor.util.Cast;

/**
 * リストビューの中に複数のセクションを含むようなAdapter。
 */
public class CompositeAdapter extends BaseAdapter {
    /**
     * Pairs one child adapter with an optional header title and an optional click listener; a null
     * title means the section has no header row.
     */
    class Section {
        private String titleValue;
        private BaseAdapter adapterValue;
        public AdapterView.OnItemClickListener onItemClick;

        public void setTitle(String value) {
            this.titleValue = value;
        }

        public String getTitle() {
            return this.titleValue;
        }

        public void setAdapter(BaseAdapter value) {
            this.adapterValue = value;
        }

        public BaseAdapter getAdapter() {
            return this.adapterValue;
        }

        // セクションヘッダを含めた数を取得します。
        public int getCountWithHeaders() {
            // A titled section with no items adds no rows, so its header is hidden as well. For
            // example, a title with 3 items gives 4 rows, 3 items without a title give 3, and a
            // title with 0 items gives 0.
            int ret = this.getAdapter().getCount();
            // 要素数が1個でもあれば、セクションヘッダも表示する。
            if (ret > 0 && this.getTitle() != null) {
                ret++;
            }
            return ret;
        }

        /**
         * Turns a section-relative position into the child adapter's position by removing the
         * header slot when there is a title; first is true when the position is the header itself.
         * With a title, 0 gives (true, -1) and 1 gives (false, 0); without a title, 0 gives
         * (false, 0).
         */
        Pair<Boolean, Integer> isSectionHeader(int pos) {
            if (this.getTitle() != null){
                pos --;
            }
            return Pair.create(pos < 0, pos);
        }

        public Object getItem(int pos) {
            Pair<Boolean, Integer> isHeader = this.isSectionHeader(pos);
            // A header row has no backing item, so it yields null here and id 0 in getItemId.
            if (isHeader.first) {
                return null;
            }
            return this.getAdapter().getItem(isHeader.second);
        }

        public long getItemId(int pos) {
            Pair<Boolean, Integer> isHeader = this.isSectionHeader(pos);
            if (isHeader.first) {
                return 0;
            }
            return this.getAdapter().getItemId(isHeader.second);
        }

        public View getView(int pos, View convertView, ViewGroup parent, CompositeAdapter adapter) {
            Pair<Boolean, Integer> isHeader = this.isSectionHeader(pos);
            if (isHeader.first) {
                // Header rows come from the composite adapter's shared header factory, not from
                // the child adapter.
                return adapter._getSectionHeaderView.call(this.getTitle(), convertView, parent);
            }
            return this.getAdapter().getView(isHeader.second, convertView, parent);
        }

        /**
         * Returns 0 for headers. For items, the child's type is shifted past the header type and
         * past the type counts of all earlier sections, so types never clash between sections. For
         * example, if the first section reports 2 view types and this second section's child
         * returns 0, the result is 1 + 2 + 0 = 3.
         */
        public int getItemViewType(int pos, List<Section> sections) {
            Pair<Boolean, Integer> isHeader = this.isSectionHeader(pos);
            if (isHeader.first) {
                return 0;
            }

            // セクションヘッダーで0を使用しているので、ほかのセクションの場合は1から。
            int ret = 1;
            for (Section section : sections) {
                if (section == this) {
                    return ret + section.getAdapter().getItemViewType(isHeader.second);
                }
                ret += section.getAdapter().getViewTypeCount();
            }

            // Reached only when this section is not in the given list.
            throw new IllegalArgumentException();
        }

        /** クリックリスナーが設定されていて、セクションヘッダではない場合のみアイテムクリックのイベントがトリガーされます。 */
        private void raiseItemClick(OnItemClickListenerParams params, int pos) {
            if (this.onItemClick != null) {
                Pair<Boolean, Integer> isHeader = this.isSectionHeader(pos);
                if (!isHeader.first) {
                    // The listener gets the child adapter's position within this section, while
                    // parent, view and id are passed through as they were received for the whole
                    // list.
                    this.onItemClick.onItemClick(params.parent, params.view, isHeader.second, params.id);
                }
            }
        }
    }

    /** セクションヘッダを表示させるための処理を、匿名クラスなどでメソッドにします。 */
    public interface GetSectionHeaderViewType {
        /**
         * Gets the header title and a view to reuse, which may be null, and returns the header
         * row.
         */
        View call(String title, View view, ViewGroup parent);
    }

    /** クリックイベントのパラメータをまとめたクラス。 */
    public static class OnItemClickListenerParams {
        public AdapterView<?> parent;
        public View view;
        public int position;
        public long id;

        public OnItemClickListenerParams(AdapterView<?> parent, View view, int position, long id) {
            this.parent = parent;
            this.view = view;
            this.position = position;
            this.id = id;
        }
    }

    /**
     * Sections in display order; this order sets both the row positions and the view type offsets.
     */
    final ArrayList<Section> _Sections = new ArrayList<Section>();

    /**
     * Builds the header row for every section; both constructors set it.
     */
    GetSectionHeaderViewType _getSectionHeaderView;

    /**
     * Default header rows use the platform preference_category layout, with the section title
     * written into its title TextView.
     */
    public CompositeAdapter(final Context finalContext) {
        this._getSectionHeaderView = new GetSectionHeaderViewType() {
            @Override
            public View call(String title, View view, ViewGroup parent) {
                if (view == null) {
                    // Inflates only when no view is handed in; otherwise the recycled header view,
                    // which has view type 0, is rewritten in place.
                    view = LayoutInflater.from(finalContext).inflate(android.R.layout.preference_category, parent, false);
                }

                TextView text = Cast.as(view.findViewById(android.R.id.title), TextView.class);
                text.setText(title);

                // Removes click and long-click handling from the header row.
                view.setClickable(false);
                view.setLongClickable(false);
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);

                return view;
            }
        };
    }

    /**
     * Lets callers supply their own header rows; null is rejected, so getView can use the factory
     * without checking it.
     */
    public CompositeAdapter(GetSectionHeaderViewType getSectionHeaderView) {
        if (getSectionHeaderView == null) { throw new IllegalArgumentException("getSectionHeaderView"); }
        this._getSectionHeaderView = getSectionHeaderView;
    }

    @Override
    public int getCount() {
        // Empty sections add 0 here, which matches how convertToSectionIndex steps past them.
        int ret = 0;
        for (Section section : this._Sections) {
            // セクションヘッダを含めた数を取得します。
            ret += section.getCountWithHeaders();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        Pair<Section, Integer> value = this.convertToSectionIndex(position);
        return value.first.getItem(value.second);
    }

    @Override
    public long getItemId(int position) {
        Pair<Section, Integer> value = this.convertToSectionIndex(position);
        return value.first.getItemId(value.second);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pair<Section, Integer> value = this.convertToSectionIndex(position);
        return value.first.getView(value.second, convertView, parent, this);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every type that getItemViewType can return: the child type counts added
        // together, plus one for header type 0.
        int ret = 0;
        for (Section section : this._Sections) {
            ret += section.getAdapter().getViewTypeCount();
        }
        // セクションヘッダ用のViewを加算します。
        return ++ ret;
    }

    @Override
    public int getItemViewType(int position) {
        Pair<Section, Integer> value = this.convertToSectionIndex(position);
        return value.first.getItemViewType(value.second, this._Sections);
    }

    ///
    /// 内部処理
    ///

    Pair<Section, Integer> convertToSectionIndex(int position) {
        if (position < 0) { throw new IndexOutOfBoundsException("index"); }
        // Subtracts each section's row count until the position falls inside a section. With
        // counts 4 (titled, 3 items), 0 and 2, position 5 skips the first section (5 - 4 = 1),
        // passes the empty one, and returns the third section with relative position 1. Position 6
        // or more throws.
        for (int i = 0; i < this._Sections.size(); i++) {
            Section current = this._Sections.get(i);
            // セクションヘッダを含めた数を取得します。
            int count = current.getCountWithHeaders();
            if (count > 0) {
                if (position < count) {
                    return Pair.create(current, position);
                }
                position -= count;
            }
        }
        throw new IndexOutOfBoundsException("index");
    }

    ///
    /// パブリック アクセス
    ///

    public void addSection(String title, BaseAdapter adapter, AdapterView.OnItemClickListener onItemClick) {
        // The title may be null for a section without a header; the adapter may not.
        if (adapter == null) { throw new IllegalArgumentException("adapter"); }

        Section section = new Section();
        section.setAdapter(adapter);
        section.setTitle(title);
        section.onItemClick = onItemClick;

        this._Sections.add(section);
        // Passes on the child's change and invalidation events, so the list reads counts and
        // positions again whenever the child's data changes.
        adapter.registerDataSetObserver(new CompositeAdapterDataSetObserver(this, section));
        // Refreshes at once because the new section shifts positions and view types.
        this.notifyDataSetChanged();
    }

    public void addSection(String title, BaseAdapter adapter) {
        this.addSection(title, adapter, null);
    }

    /**
     * Takes the list-wide click arguments, finds the owning section and lets it fire its listener;
     * header rows and sections without a listener cause no call.
     */
    public void onItemClick(OnItemClickListenerParams params) {
        Pair<Section, Integer> value = this.convertToSectionIndex(params.position);
        value.first.raiseItemClick(params, value.second);
    }

    ///
    /// イベント処理
    ///

    class CompositeAdapterDataSetObserver extends DataSetObserver {

        final CompositeAdapter _Parent;
        final Section _Section;

        public CompositeAdapterDataSetObserver(CompositeAdapter parent, Section section) {
            this._Parent = parent;
            this._Section = section;
        }

        @Override
        public void onChanged() {
            super.onChanged();
            this._Parent.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            this._Parent.notifyDataSetInvalidated();
        }
    }
}
