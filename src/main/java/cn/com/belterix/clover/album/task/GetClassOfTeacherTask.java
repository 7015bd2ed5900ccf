/*
 * Loads the current host's classrooms and turns each into an unselected TagItem whose title is the
 * level followed directly by the name. It always returns a list, which is empty when there are no
 * classes or on error. Any exception, including a missing host, is published as an
 * AlbumConnectException, so BaseTask cancels and reports onFailed.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.manager.dto.CCTagDTO;
import cn.com.belterix.clover.manager.tweet.TagService;
import cn.com.belterix.clover.manager.tweet.TagServiceImpl;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.tweet.entity.Tag;

import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GetClassOfTeacherTask extends BaseTask<Void,  List<TagItem>> {

	public GetClassOfTeacherTask(Context context) {
		super(context);
	}

	@Override
	protected  List<TagItem> doInBackground(Void... params) {
		TagService tagService = new TagServiceImpl();
		List<TagItem> data = new ArrayList<TagItem>();
		try {
			List<TagItem> tempData = new ArrayList<TagItem>();
			List<CCTagDTO> result = tagService.loadClassroomsOfTeacher(AppContext.getInstance().getHost().getId(), mContext);
			if(!CollectionUtils.isEmpty(result)  ) {
				for(CCTagDTO ccTagDtoTemp  : result) {
					Tag classTag = new Tag();
					classTag.setId(ccTagDtoTemp.getId());
					classTag.setTitle(new StringBuilder().append(ccTagDtoTemp.getLevel()).append(ccTagDtoTemp.getName()).toString());
					tempData.add(new TagItem(classTag, false));
				}
				// Items are copied only after the loop ends, so an exception partway through
				// leaves the returned list empty rather than partial.
				data.addAll(tempData);
			}
		}catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return data;
	}

	
}
