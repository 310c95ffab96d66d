/*
 * Shows the options of a topic poll in one of two modes set by setHasVote. In results mode, each
 * option shows its count with a bar scaled to the total vote count. In selection mode, tapping a
 * row checks it as a single choice. checkboxlist maps positions to the checkboxes currently on
 * screen and checkedPosition records the chosen option, so getCheckBoxValue can report the chosen
 * itemno even after its row scrolls away.
 */
package com.solrano.sjbj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrano.common.utils.UConvert;
import com.solrano.sjbj.R;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.TopicVoteBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteItemAdapter extends BaseAdapter {

	private List<TopicVoteBean> list;

	private Context context;

	private LayoutInflater mInflater;

	private boolean hasVote;

	/**
	 * Sum of all positive tnum values, raised to at least 1 so the bars never get a zero max.
	 */
	private int totalVotenum = 0;
	
	/**
	 * Maps a row position to the checkbox currently showing it; recycled checkboxes are moved to
	 * their new position in getView.
	 */
	private Map<Integer,CheckBox> checkboxlist;

	/**
	 * Position of the checked option, or -1 when none is checked.
	 */
	private int checkedPosition = -1;

	public VoteItemAdapter(Context _context) {
		context = _context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hasVote = false;
		checkboxlist = new HashMap<Integer, CheckBox>();
	}

	/**
	 * The total is computed once here; later add calls do not change it.
	 */
	public void setList(List<TopicVoteBean> _list) {
		list = _list;
		totalVotenum = getParticipation();
		totalVotenum = totalVotenum > 0 ? totalVotenum : 1;
	}

	public void update() {
		super.notifyDataSetChanged();
	}

	public void add(TopicVoteBean info) {
		if (list != null) {
			list.add(info);
		}
	}

	public void add(List<TopicVoteBean> _list) {
		if (_list != null && _list.size() > 0 && list != null) {
			for (TopicVoteBean info : _list)
				add(info);
		}
	}

	public void setHasVote(boolean _hasvote) {
		hasVote = _hasvote;
	}

	/**
	 * 参与人数
	 */
	public int getParticipation() {
		int num = 0;
		for (TopicVoteBean info : list) {
			if (info != null && info.tnum > 0) {
				num += info.tnum;
			}
		}
		return num;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public TopicVoteBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder {
		CheckBox votebtn;
		TextView votetext;
		ProgressBar pbvalue;
		TextView txtvalue;

	}

	// Item的内容填充
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// hasVote is read only when inflating, so a recycled view keeps the layout it was
			// created with.
			if (hasVote) {
				convertView = mInflater.inflate(R.layout.phone_ace_post_vote_item_finish, null);
			} else {
				convertView = mInflater.inflate(R.layout.phone_ace_post_vote_item_before, null);
			}
			holder.votebtn = (CheckBox) convertView.findViewById(R.id.phone_ace_chk_vote_id);
			holder.votetext = (TextView) convertView.findViewById(R.id.phone_ace_vote_text_id);
			holder.pbvalue = (ProgressBar) convertView.findViewById(R.id.phone_ace_progress_vote_id);
			holder.txtvalue = (TextView) convertView.findViewById(R.id.phone_ace_vote_number_id);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final TopicVoteBean info = getItem(position);
		if (info != null) {
			if (hasVote) {
				holder.votetext.setText(info.tcontent);
				holder.txtvalue.setText(info.tnum + "投票");
				// Options with 3 and 1 votes give max 4 and bars at 3/4 and 1/4; an option with no
				// votes hides its bar.
				holder.pbvalue.setMax(totalVotenum);
				holder.pbvalue.setProgress(info.tnum);
				if (info.tnum <= 0) {
					holder.pbvalue.setVisibility(View.GONE);
				} else {
					holder.pbvalue.setVisibility(View.VISIBLE);
				}
			} else {
				// The checkbox ignores taps itself; taps on the whole row go through clickCheckBox
				// instead.
				holder.votebtn.setClickable(false);
				holder.votebtn.setTag(info.itemno);
				// Drops this recycled checkbox's old position entry before mapping it anew, which
				// keeps each checkbox under a single position.
				checkboxlist.values().remove(holder.votebtn);
				checkboxlist.put(position, holder.votebtn);
				// Checked state comes from checkedPosition rather than the recycled view, so the
				// choice stays on the right row while scrolling.
				holder.votebtn.setChecked(position == checkedPosition);
				holder.votetext.setText(info.tcontent);
				
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickCheckBox(position, info);
					}
				});
				
			}
		}

		// Left and top margins of 5, converted by SystemUtil.getDimension, are applied on every
		// bind in both modes.
		int margin = (int) SystemUtil.getDimension(context, 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, 0, 0);
		convertView.setLayoutParams(params);
		return convertView;
	}
	
	/**
	 * Returns the tag of the first checked on-screen checkbox that parses to a positive int, else
	 * the itemno at checkedPosition; 0 means nothing is chosen.
	 */
	public int getCheckBoxValue(){
		int value = 0;
		for(int s : checkboxlist.keySet()){
			CheckBox item = checkboxlist.get(s);
			if(item!=null && item.isChecked()){
				if(item.getTag()!= null ){
					value=UConvert.toInt(item.getTag().toString(), 0);
				}
			}
			if(value>0){
				break;
			}
		}
		if(value<=0 && checkedPosition>=0 && checkedPosition<getCount() && getItem(checkedPosition)!=null){
			value=UConvert.toInt(String.valueOf(getItem(checkedPosition).itemno), 0);
		}
		return value;
	}
	private void clickCheckBox(int position,TopicVoteBean info){
		// Unchecks every other visible checkbox, then toggles the tapped one; tapping the chosen
		// row again clears the choice and sets checkedPosition to -1.
		for(int s : checkboxlist.keySet()){
			CheckBox item = checkboxlist.get(s);
			if(item!=null && item.isChecked()){
				if(s!=position){
					item.setChecked(false);
				}
			}
		}
		CheckBox item1 = checkboxlist.get(position);
		// If no checkbox is mapped to the tapped position, the choice is left unchanged.
		if(item1!=null){
			if(item1.isChecked()){
				item1.setChecked(false);
			}else{
				item1.setChecked(true);
			}
			checkedPosition = item1.isChecked() ? position : -1;
		}
	}
	
}
