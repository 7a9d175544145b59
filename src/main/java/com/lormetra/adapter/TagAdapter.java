/*
 * Binds the whole tag list into rows with the '#'-wrapped name, a colored first match of the
 * search text, a usage count and a marker shown only when the tag's belong flag is "1". Unlike
 * SearchTagAdapter, no row cap applies, because getCount returns the full list size. Row views are
 * reused through a ViewHolder kept in the view tag.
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
import com.lormetra.model.TagBean;

import java.util.List;

public class TagAdapter extends BaseAdapter{

    public List<TagBean> datas;
    private Context context;
    private String search;

    public TagAdapter(List<TagBean> datas, Context context,String search){
        this.datas = datas;
        this.context = context;
        this.search = search;
    }

    @Override
    public int getCount() {
        return datas.size();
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
            view = View.inflate(context, R.layout.tag_item,
                    null);
            viewHolder.tv_tagname = (TextView) view.findViewById(R.id.tv_tagname);
            viewHolder.tv_total = (TextView) view.findViewById(R.id.tv_total);
            viewHolder.tv_minetag = (TextView) view.findViewById(R.id.tv_minetag);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The reset runs before the flag check, so a recycled row that last showed an owned tag
        // does not keep its marker.
        viewHolder.tv_minetag.setVisibility(View.GONE);
        if("1".equals(datas.get(i).getBelongFlag()))
            viewHolder.tv_minetag.setVisibility(View.VISIBLE);
        String str = datas.get(i).getLabelName();
        str = "#"+str+"#";
        // Only the first match is colored; "#travel#" with search "vel" gives indexOf 4 and a span
        // from 4 to 7; search must not be null.
        if(str.contains(search)){
            SpannableStringBuilder styleTxt = new SpannableStringBuilder(str);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_3c878f));
            styleTxt.setSpan(colorSpan,str.indexOf(search), str.indexOf(search) + search.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tv_tagname.setText(styleTxt);
        }else{
            viewHolder.tv_tagname.setText(str);
        }
        // String concatenation turns the count into text ahead of a fixed suffix.
        viewHolder.tv_total.setText(datas.get(i).getUsageCount()+"条愿望");

        // This block sets the final marker state and its text; comparing from the literal "1"
        // means a null flag counts as not owned instead of throwing.
        if("1".equals(datas.get(i).getBelongFlag())){
            viewHolder.tv_minetag.setVisibility(View.VISIBLE);
            viewHolder.tv_minetag.setText("我");
        }else{
            viewHolder.tv_minetag.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder{
        TextView tv_tagname;
        TextView tv_total;
        TextView tv_minetag;
    }
}
