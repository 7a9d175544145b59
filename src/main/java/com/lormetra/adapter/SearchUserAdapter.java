/*
 * Binds user search results into rows that show an avatar and a nickname whose first match of the
 * search text is colored. Type "2" lists every result and any other value shows at most three.
 * Each row keeps its child views in a ViewHolder stored in the view tag, so recycled rows skip the
 * lookups.
 */
package com.lormetra.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormetra.R;
import com.lormetra.model.SearchUser;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.RoundImageView;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter{

    /**
     * getCount, getItem and getView all read this list directly.
     */
    private List<SearchUser> datas;
    private Context context;
    private String search;
    private String type;

    public SearchUserAdapter(Context context, List<SearchUser> datas, String type, String search){
        this.context = context;
        this.datas = datas;
        this.type=type;
        this.search = search;
    }

    @Override
    public int getCount() {
        // With 10 users, type "1" gives 3 rows and type "2" gives all 10; type must not be null.
        if(type.equals("2"))
            return datas.size();
        if(datas.size() <= 3)
            return datas.size();
        return 3;
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.search_user_item,
                    null);
            // The avatar view is cast to RoundImageView, so the layout must declare that view
            // class under this id.
            viewHolder.iv_user_head = (RoundImageView) view.findViewById(R.id.iv_user_head);
            viewHolder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String url = datas.get(i).getAvatar();
        // An empty avatar URL falls back to the bundled default drawable, which also replaces any
        // image left on a recycled row by an earlier user.
        if (StringUtils.isNotEmpty(url)) {
            ImageLoaderHelper.displayImage(viewHolder.iv_user_head, url);
        }else{
            viewHolder.iv_user_head.setImageResource(R.drawable.defult);
        }

        String str = datas.get(i).getNickName();
        // Both the nickname and search must be non-null; for "Alice" and search "li", indexOf
        // gives 1 and the span covers 1 to 3, coloring only the first match.
        if(str.contains(search)){
            SpannableStringBuilder styleTxt = new SpannableStringBuilder(str);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_3c878f));
            styleTxt.setSpan(colorSpan,str.indexOf(search), str.indexOf(search) + search.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tv_user_name.setText(styleTxt);
        }else{
            viewHolder.tv_user_name.setText(str);
        }
        return view;
    }

    class ViewHolder{
        RoundImageView iv_user_head;
        TextView tv_user_name;
    }
}
