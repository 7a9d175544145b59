/*
 * Binds wish search results into rows showing the creator's avatar and name above the wish text,
 * with the first match of the search text in that text colored. Type "2" shows all wishes and any
 * other value shows at most three. Views are inflated once per row and reused through the Holder
 * stored in the view tag.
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
import com.lormetra.model.TWishes;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.RoundImageView;

import java.util.List;

public class SearchWishesAdapter extends BaseAdapter{

    private List<TWishes> datas;
    private Context context;
    private String search;
    private String type;

    public SearchWishesAdapter(List<TWishes> datas, Context context,String type,String search){
        this.datas = datas;
        this.context = context;
        this.type = type;
        this.search = search;
    }

    @Override
    public int getCount() {
        // Type "2" returns the full size; otherwise 7 wishes give 3 rows and 1 wish gives 1.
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
        // Ids are positions, so they change whenever the list order changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if(view == null){
            holder = new Holder();
            view = View.inflate(context, R.layout.search_wishes_item,null);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holder.iv_user = (RoundImageView) view.findViewById(R.id.iv_user);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        }else{
            holder = (Holder) view.getTag();
        }
        String url = datas.get(i).getWishCreaterAvatar();
        // A missing avatar URL shows the default drawable, which also clears an image left over on
        // a recycled row.
        if (!StringUtils.isEmpty(url)) {
            ImageLoaderHelper.displayImage(holder.iv_user, url);
        }else{
            holder.iv_user.setImageResource(R.drawable.defult);
        }
        // The creator name is shown as is; only the wish text is checked against the search.
        holder.tv_name.setText(datas.get(i).getWishCreaterName());

        String content = datas.get(i).getTextContent();
        // Content and search must be non-null; for "make a wish" and search "wish", indexOf gives
        // 7 and the span covers 7 to 11.
        if(content.contains(search)){
            SpannableStringBuilder styleTxt = new SpannableStringBuilder(content);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_3c878f));
            styleTxt.setSpan(colorSpan,content.indexOf(search), content.indexOf(search) + search.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_content.setText(styleTxt);
        }else{
            holder.tv_content.setText(content);
        }
        return view;
    }

    class Holder{
        RoundImageView iv_user;
        TextView tv_name;
        TextView tv_content;
    }
}
