/*
 * Runs a multiple-choice questionnaire in which each row shows a numbered question and up to four
 * option buttons in a RadioGroup. Answers are kept in listLoads, a list parallel to the questions
 * and indexed by position. getView restores the saved choice into a recycled row, and a checkL
 * listener bound to that position writes each new choice back as a fresh RetTestMingzuUpLoad. The
 * caller reads the answers from listLoads after the user is done.
 */
package com.zalranex.numjiandang.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.RetMinZhuPingCe;
import com.zalranex.numjiandang.entity.RetTestMingzuUpLoad;
import com.zalranex.numjiandang.imageviewloader.ImageDownloader;

import java.util.List;

public class ListViewAapaterMinZhuCePin extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<RetMinZhuPingCe> mData;
	private ImageDownloader imageDownloader = null;
	private int selectItem = -1;
	private Context mContext;
	private List<RetTestMingzuUpLoad> listLoads;
	/**
	 * listLoads must have at least as many entries as data, because answers are stored with
	 * List.set, which throws if the index is out of range.
	 */
	public ListViewAapaterMinZhuCePin(Context context,List<RetMinZhuPingCe> data,List<RetTestMingzuUpLoad> listLoads) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		imageDownloader = new ImageDownloader(context);
		mContext = context;
		this.listLoads = listLoads;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
        
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_minzhuceping, null);
			holder.TextViewContent = (TextView)convertView.findViewById(R.id.TextViewContent) ;
			holder.TextViewUserName=(TextView)convertView.findViewById(R.id.TextViewUserName) ;
			holder.RadioGroup = (RadioGroup)convertView.findViewById(R.id.RadioGroup) ;
			holder.RadioButtonA = (RadioButton)convertView.findViewById(R.id.RadioButtonA) ;
			holder.RadioButtonB = (RadioButton)convertView.findViewById(R.id.RadioButtonB) ;
			holder.RadioButtonC  = (RadioButton)convertView.findViewById(R.id.RadioButtonC) ;
			holder.RadioButtonD = (RadioButton) convertView.findViewById(R.id.RadioButtonD) ;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RetMinZhuPingCe question = mData.get(position);
		// Questions are numbered from one, so position 0 shows as "1、".
		holder.TextViewUserName.setText((position+1)+"、");
		holder.TextViewContent.setText(question.getContent());
		// An option whose text is empty is hidden with GONE; every option text must be non-null,
		// because equals is called on it.
		if(!question.getAa().equals("")){
			holder.RadioButtonA.setVisibility(View.VISIBLE);
		}else{
			holder.RadioButtonA.setVisibility(View.GONE);
		}
		if(!question.getBb().equals("")){
			holder.RadioButtonB.setVisibility(View.VISIBLE);

		}else{
			holder.RadioButtonB.setVisibility(View.GONE);
		}
		if(!question.getCc().equals("")){
			holder.RadioButtonC.setVisibility(View.VISIBLE);

		}else{
			holder.RadioButtonC.setVisibility(View.GONE);
		}
		if(!question.getDd().equals("")){
			holder.RadioButtonD.setVisibility(View.VISIBLE);

		}else{
			holder.RadioButtonD.setVisibility(View.GONE);
		}
		// Hidden options still get their text set, so a later rebind that shows them has nothing
		// stale to display.
		holder.RadioButtonA.setText(question.getAa());
		holder.RadioButtonB.setText(question.getBb());
		holder.RadioButtonC.setText(question.getCc());
		holder.RadioButtonD.setText(question.getDd());
		
		// The recycled RadioGroup shows this question's recorded answer (none: no selection); the
		// old listener is removed first so restoring it records nothing for the earlier row.
		holder.RadioGroup.setOnCheckedChangeListener(null);
		// The entry at this position must already exist and be non-null, since its answer is read
		// straight away.
		String anawer = listLoads.get(position).getAnawer();
		// Each stored code maps to its button, for example "cc" to RadioButtonC; any other value,
		// including null, gives -1, which RadioGroup.check treats as clearing the selection.
		holder.RadioGroup.check("aa".equals(anawer) ? R.id.RadioButtonA : "bb".equals(anawer) ? R.id.RadioButtonB
				: "cc".equals(anawer) ? R.id.RadioButtonC : "dd".equals(anawer) ? R.id.RadioButtonD : -1);
		// The new listener captures this row's position, so choices made in a recycled row are
		// written to the question it now shows.
		holder.RadioGroup.setOnCheckedChangeListener(new checkL(position));

		return convertView;
	}
	/**
	 * Turns a checked button id into a stored answer for the question at a fixed position.
	 */
	class checkL implements RadioGroup.OnCheckedChangeListener{
		int position ;
		public checkL(int p) {
			position = p;
		}
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A new upload record is built on every change, carrying the question's id and pid so
			// the answer can be matched to its question.
			RetMinZhuPingCe question = mData.get(position);
			RetTestMingzuUpLoad loads = new RetTestMingzuUpLoad();
			loads.setDocument_id(question.getId());
			loads.setPid(question.getPid());
			// The button ids map to the codes "aa" to "dd"; an id that matches none of the four
			// leaves the answer unset in the new record.
			if(checkedId == R.id.RadioButtonA){
				loads.setAnawer("aa");
			}else if(checkedId == R.id.RadioButtonB){
				loads.setAnawer("bb");
			}else if(checkedId == R.id.RadioButtonC){
				loads.setAnawer("cc");
			}else if(checkedId == R.id.RadioButtonD){
				loads.setAnawer("dd");
			}
			// set replaces the whole entry at this position, so the latest choice for a question
			// overwrites any earlier one.
			listLoads.set(position, loads);
			Log.e("checkid:+p", checkedId+"+"+position);
		}
		
	}
	
	
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	class ViewHolder {
		public TextView TextViewContent;
		public TextView TextViewUserName ;
		public RadioGroup RadioGroup ;
		public RadioButton RadioButtonA ;
		public RadioButton RadioButtonB;
		public RadioButton RadioButtonC;
		public RadioButton RadioButtonD;
	}
}
