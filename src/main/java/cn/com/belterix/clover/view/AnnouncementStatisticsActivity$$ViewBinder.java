/*
 * Binds nine views from the activity's layout to its package-private fields and clears them again
 * on unbind. Each lookup goes through the Finder with a resource id and a field description that
 * ButterKnife uses in its error message when a view is missing. Views stored as TextView, ListView
 * or RotateImageView are also passed through castView. The plain View fields take the looked-up
 * view as is.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.bj8z.parent.R;

import com.widget.RotateImageView;

public class AnnouncementStatisticsActivity$$ViewBinder<T extends AnnouncementStatisticsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // container, nodataView, errFreshView and erroView are declared as plain View, so they
        // skip the castView step that the typed fields need.
        View view = (View) finder.findRequiredView(source, R.id.layout_content, "field 'container'");
        target.container = view;
        view = (View) finder.findRequiredView(source, R.id.header_title, "field 'tvTitle'");
        target.tvTitle = (TextView) finder.castView(view, R.id.header_title, "field 'tvTitle'");
        view = (View) finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
        target.nodataView = view;
        view = (View) finder.findRequiredView(source, R.id.tv_statistics_tips, "field 'tvStatisticsTips'");
        target.tvStatisticsTips = (TextView) finder.castView(view, R.id.tv_statistics_tips, "field 'tvStatisticsTips'");
        view = (View) finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
        target.errFreshView = view;
        view = (View) finder.findRequiredView(source, R.id.listview, "field 'mListView'");
        target.mListView = (ListView) finder.castView(view, R.id.listview, "field 'mListView'");
        view = (View) finder.findRequiredView(source, R.id.header_back, "field 'ivBack'");
        target.ivBack = (RotateImageView) finder.castView(view, R.id.header_back, "field 'ivBack'");
        view = (View) finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
        target.erroView = view;
        view = (View) finder.findRequiredView(source, R.id.tv_read_count_format, "field 'tvReadCount'");
        target.tvReadCount = (TextView) finder.castView(view, R.id.tv_read_count_format, "field 'tvReadCount'");
    }

    @Override
    public void unbind(T target) {
        target.container = null;
        target.tvTitle = null;
        target.nodataView = null;
        target.tvStatisticsTips = null;
        target.errFreshView = null;
        target.mListView = null;
        target.ivBack = null;
        target.erroView = null;
        target.tvReadCount = null;
    }
}
