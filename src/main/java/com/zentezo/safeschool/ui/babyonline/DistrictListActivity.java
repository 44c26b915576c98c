/*
 * Lists either the fixed set of cities or the schools of one city, chosen by the districtType
 * extra ("city" or "school"), and drills down on tap. In city mode the rows come from the CityInfo
 * enum, and tapping one relaunches this same activity in school mode for that city. In school mode
 * an empty list is shown first and filled when the server request answers; tapping a school opens
 * the camera list with the school and city ids. The districts field is read by both the adapter
 * and the click handler, so the two must refer to the same list.
 */
package com.zentezo.safeschool.ui.babyonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.DistrictAdapter;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager.ResponseCallback;
import com.zentezo.safeschool.manager.SchoolListManager;
import com.zentezo.safeschool.model.CityInfo;
import com.zentezo.safeschool.model.DistrictInfo;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public class DistrictListActivity extends BaseActivity {

	/**
	 * Values of the districtType extra that select the list mode; any other value, or none, leaves
	 * the list without an adapter.
	 */
	private static String SCHOOL_TYPE = "school";
	private static String CITY_TYPE = "city";

	private TopBarView topBar;

	private DistrictAdapter districtAdapter;

	private ListView districtListView;

	/**
	 * Backing list for the adapter. In school mode it is replaced by the server result, which is
	 * why the click handler reads this field instead of keeping its own copy.
	 */
	private List<DistrictInfo> districts = new ArrayList<DistrictInfo>();

	private String districtType = "";
	private String cityId = "";

	@Override
	protected void initViews() {

		topBar = (TopBarView) findViewById(R.id.top_bar);

		topBar.getTitle().setText(R.string.bady_online_title);

		districtListView = (ListView) findViewById(R.id.district_list);
	}

	@Override
	protected void loadData() {

		topBar.getLeftBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});

		districtListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {

				// The row position indexes straight into districts. The same school_id field is
				// passed on as a school id or a city id, depending on districtType.
				String districtId = districts.get(arg2).school_id;

				Intent intent = new Intent();

				if (SCHOOL_TYPE.equals(districtType)) {
					intent.putExtra("schoolId", districtId);
					intent.putExtra("cityId", cityId);
					intent.setClass(DistrictListActivity.this,
							BabyOnlineCamerasActivity.class);
				} else if (CITY_TYPE.equals(districtType)) {

					// The drill-down reuses this activity: the chosen row's id becomes cityId and
					// the mode switches to school.
					intent.putExtra("cityId", districtId);
					intent.putExtra("districtType", SCHOOL_TYPE);
					intent.setClass(DistrictListActivity.this,
							DistrictListActivity.class);
				}

				startActivity(intent);

			}
		});

	}

	private void showDistrictList() {

		// Either extra may be absent; a null districtType matches neither branch below.
		districtType = getIntent().getStringExtra("districtType");
		cityId = getIntent().getStringExtra("cityId");

		districtAdapter = new DistrictAdapter(globalContext);

		// 显示学校列表
		if (SCHOOL_TYPE.equals(districtType)) {

			// The adapter is attached to an empty list before the request, so the screen renders
			// at once and the callback fills in the schools later.
			districts.clear();

			districtAdapter.setDistricts(districts);
			districtListView.setAdapter(districtAdapter);
			districtAdapter.notifyDataSetChanged();

			getSchoolListByCityId(cityId);

		} else if (CITY_TYPE.equals(districtType)) {// 显示城市列表

			districts.clear();

			CityInfo[] cityInfos = CityInfo.values();

			// Each enum constant becomes one row, in declaration order.
			for (CityInfo cityInfo : cityInfos) {
				districts.add(new DistrictInfo(cityInfo.getCityId(), cityInfo
						.getCityName()));
			}

			districtAdapter.setDistricts(districts);
			districtListView.setAdapter(districtAdapter);
			districtAdapter.notifyDataSetChanged();
		}

	}

	
	/**
	 * 根据城市ID查询学校列表
	 */
	private void getSchoolListByCityId(String cityId) {

		// When checkNetwork returns false, no request is sent and the list stays empty.
		if (NetworkUtils.checkNetwork(this, true)) {

			HttpEntity entity = ApiRequestBuilder.buildCityEntity(
					globalContext.getTicket(), cityId);

			SchoolListManager manager = new SchoolListManager(
					DistrictListActivity.this, ServerUrls.safeSchoolApiUrl,
					"getSchoolListByCity");
			// onStart shows the loading indicator and the other three callbacks hide it; on
			// failure the server's message is also shown as a toast.
			manager.setListener(new ResponseCallback<List<DistrictInfo>>() {

				@Override
				public void onSuccess2(List<DistrictInfo> schools) {
					hideLoading();

					// Replacing the list reference means later item clicks index into the server
					// data that the adapter now shows.
					districts = schools;

					districtAdapter.setDistricts(districts);
					districtAdapter.notifyDataSetChanged();

				}

				@Override
				public void onFailure2(String errorMsg) {
					hideLoading();
					showCustomToastText(errorMsg);
				}

				@Override
				public void onCancel() {
					hideLoading();
				}

				@Override
				public void onStart() {
					showLoading(getString(R.string.loading_data));
				}
			});
			manager.postEntity(entity);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babyonline_districtlist);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initViews();
		loadData();
		// showDistrictList needs the views from initViews and the click handler from loadData, so
		// it runs last.
		showDistrictList();
	}

}
