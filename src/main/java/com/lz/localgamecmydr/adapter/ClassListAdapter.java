/*
 * Binds category rows in a RecyclerView list: the icon, name and question count are shown
 * URL-decoded, and a tap on a row sends the name and id to the IOnBtnClick callback. A lock badge
 * comes from LockUtil, keyed by "fl_" plus the class id, with a separate icon for lock type "2".
 * URLDecoder.decode with a single argument uses the platform default charset.
 */
package com.lz.localgamecmydr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.bean.ClassListBean;
import com.lz.localgamecmydr.bean.LockPointBean;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.interfac.IOnBtnClick;
import com.lz.localgamecmydr.utils.GlideUtils.GlideUtil;
import com.lz.localgamecmydr.utils.LockUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.net.URLDecoder;
import java.util.List;

public class ClassListAdapter extends CommonAdapter<ClassListBean.ItemsBean> {
    private IOnBtnClick mIOnBtnClick;
    public ClassListAdapter(Context context , int layoutId, List<ClassListBean.ItemsBean> datas, IOnBtnClick iOnBtnClick) {
        super(context, layoutId, datas);
        mIOnBtnClick = iOnBtnClick;
    }
    @Override
    protected void convert(final ViewHolder holder, final ClassListBean.ItemsBean item, final int position) {
        ImageView imageView = holder.getView(R.id.iv_icon);
        String icon = item.getIcon();
        // An empty icon clears the image, so a recycled row does not keep the previous row's icon.
        if (!TextUtils.isEmpty(icon) ){
            icon = URLDecoder.decode(icon);
            GlideUtil.loadBitmap(mContext, imageView, icon);
        }else{
            imageView.setImageDrawable(null);
        }
        TextView textView = holder.getView(R.id.tv_class_name);
        // The callback receives this value as stored, not URL-decoded, while the row displays the
        // decoded form.
        final String classname = item.getClassname();
        if (!TextUtils.isEmpty(classname) ){
            textView.setText(URLDecoder.decode(classname));
        }else{
            textView.setText("");
        }
        String total = item.getTotal();
        TextView tvCnt = holder.getView(R.id.tv_cnt);
        if (!TextUtils.isEmpty(total) ){
            total= URLDecoder.decode(total);
            // The decoded count gets two spaces and the 题 suffix, so "12" is shown as "12  题".
            total = total + "  " + "题";
            tvCnt.setText(total);
        }else{
            tvCnt.setText("");
        }
        final String classid = item.getClassid();
        FrameLayout flItemContent = holder.getView(R.id.fl_item_content);
        flItemContent.setOnClickListener(new CustClickListener() {
            @Override
            public void onViewClick(View v) {
                if (mIOnBtnClick != null) {
                    mIOnBtnClick.onClick(classname,classid);
                }
            }
        });
        ImageView ivVipIcon = holder.getView(R.id.iv_vip_icon);
        // When unlocked, the badge is hidden. When locked, lock type "2" shows the vip_s icon and
        // any other type shows the plain lock icon.
        String lockStr = "fl_" + classid;
        LockPointBean lockPointBean = LockUtil.checkUnLockStatus(lockStr);
        if(lockPointBean.isUnlock()){
            ivVipIcon.setVisibility(View.GONE);
        }else{
            ivVipIcon.setVisibility(View.VISIBLE);
            String locktype = lockPointBean.getLocktype();

            if("2".equals(locktype)){
                ivVipIcon.setImageResource(R.mipmap.vip_s);
            }else{
                ivVipIcon.setImageResource(R.mipmap.lock);
            }
        }
    }


}
