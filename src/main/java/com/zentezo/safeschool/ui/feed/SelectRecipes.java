/*
 * Lets the user pick a year and month, a class (unless the role is 2) and a week, then fetches
 * that week's recipes and opens WeeklyRecipesActivity with them. The choices build on each other:
 * the year-month wheel fills year and month, the class dialog fills className and the class field,
 * and the week button posts getAvailableWeeks, whose response fills weeks and opens the week
 * dialog. Changing the year or class text clears the week text, so a week has to be picked again
 * afterwards. The top bar's confirm text checks year, week and class before requestRecipes posts
 * getRecipes. Both requests run only when the global context and user entity exist, and getRecipes
 * also needs a ticket.
 */
package com.zentezo.safeschool.ui.feed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.RecipeWeekManager;
import com.zentezo.safeschool.manager.WeekDayRecipeManager;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.model.WeekDayRecipeItem;
import com.zentezo.safeschool.model.Weeks;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.widget.TopBarView;
import com.obnolio.safeschool.wheelview.DateTimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;

public class SelectRecipes extends BaseActivity {
	private EditText weekEditText;
	private EditText yearEditText;
	private EditText classEditText;
	private Button weekButton;
	private Button yearButton;
	private Button classButton;
	private TopBarView topBar;
	private ArrayList<WeekDayRecipeItem> recipeList;

	/**
	 * weekIndex points into weeks and classIndex into the class dialog's fixed list; both start at
	 * 0, so the first item is preselected the first time each dialog opens.
	 */
	private int weekIndex;
	private int classIndex;

	/**
	 * year holds the picked year as a plain decimal string and month holds the picked month as two
	 * digits, e.g. 3 becomes "03"; both stay null until the year-month wheel is confirmed.
	 */
	private String year;
	private String month;
	private String className;

	private GlobalContext globalContext;
	private UserEntity userEntity;
	/**
	 * Filled only by a successful getAvailableWeeks response; showWeekDialog and requestRecipes
	 * both index it with weekIndex.
	 */
	private List<Weeks> weeks;

	private void requestRecipes() {
		if (globalContext != null && userEntity != null
				&& globalContext.getTicket() != null) {
			// The class sent is the class field's current text, not className, and the week sent
			// is the id of the week at weekIndex.
			HttpEntity entity = ApiRequestBuilder.buildRecipesEntity(userEntity
					.getUserId() + "", userEntity.getuserRole(),
					classEditText.getText().toString(), year, weeks
							.get(weekIndex).getWeekId(),
					globalContext.getTicket());
			Logger.debug(
					"getAvailableWeeks",
					userEntity.getUserId() + "----"+"role"+userEntity.getuserRole()+"---" + "classname" +classEditText.getText().toString()+"---"+ year + "---" + month + "---"
							+ weeks.get(weekIndex).getWeekId());
			final WeekDayRecipeManager manager = new WeekDayRecipeManager(this,
					ServerUrls.safeSchoolApiUrl, "getRecipes");
			manager.setListener(new BaseHttpManager.ResponseCallback<ArrayList<WeekDayRecipeItem>>() {

				@Override
				public void onStart() {
					SelectRecipes.this
							.showLoading(getString(R.string.loading_data));
				}

				@Override
				public void onCancel() {
					SelectRecipes.this.hideLoading();
				}

				@Override
				public void onSuccess2(ArrayList<WeekDayRecipeItem> result) {
					SelectRecipes.this.hideLoading();
					if (result != null) {
						recipeList = result;
						Bundle bundle = new Bundle();

						// With data, the bundle's week number comes from the manager's getWeek
						// after the response; the null-result branch below uses the selected
						// week's id instead.
						int weekNum = manager.getWeek();
						// For role 2 the class is the part of the user's class name between the
						// first "[" and the first "]", e.g. "X[Y]" gives first 1, last 3 and "Y";
						// a name without brackets is kept whole.
						if (userEntity.getuserRole() == 2) {
							className = userEntity.getClassName();
							int first = className.indexOf("[");
							int last = className.indexOf("]");
							if (first >= 0 && last > 0) {
								className = className
										.substring(first + 1, last);
							}
						}

						// weekNum, year and classname are added only when all three are usable;
						// otherwise WeeklyRecipesActivity reads weekNum as 0 and the two strings
						// as null.
						if (weekNum != 0 && year != null && className != null) {
							bundle.putInt("weekNum", weekNum);
							bundle.putString("year", year);
							bundle.putString("classname", className);

						}
						bundle.putSerializable("recipeslist", recipeList);
						bundle.putBoolean("hasdata", true);
						SelectRecipes.this.startActivityOf(
								WeeklyRecipesActivity.class, bundle);
					} else {
						// A null result still opens the weekly screen, with hasdata false so it
						// shows its empty state for the selected week and year.
						Bundle bundle = new Bundle();
						bundle.putBoolean("hasdata", false);
						bundle.putInt("weekNum",
								weeks.get(weekIndex).getWeekId());
						bundle.putString("year", year);
						SelectRecipes.this.startActivityOf(
								WeeklyRecipesActivity.class, bundle);
					}
				}

				@Override
				public void onFailure2(String errorMsg) {
					SelectRecipes.this.hideLoading();
					SelectRecipes.this.showCustomToastText(errorMsg);
				}
			});
			manager.postEntity(entity);
		}
	}

	private void showClassDialog() {
		// classIndex changes on each tap, before OK, so a dismissed dialog still preselects the
		// tapped item next time while the field and className keep their old values.
		final String[] classes = { "托儿班", "小班", "中班", "大班" };
		boolean[] flags = { true, false, false, false, false };
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(
				"请选择您要查询的班级").setSingleChoiceItems(classes, classIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						classIndex = which;
					}
				}).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Setting this text fires the class field's watcher, which clears the
						// chosen week.
						classEditText.setText(classes[classIndex]);
						className = classes[classIndex];

					}
				});
		dialog.show();
	}

	/**
	 * The confirm request reads weekIndex. Both weekIndex and the field text change only on OK.
	 */
	private void showWeekDialog() {

		// Called only after a successful getAvailableWeeks response, so weeks is set; labels keep
		// the server's order, so a list position equals its weekIndex.
		final String[] weekNames = new String[weeks.size()];
		for (int i = 0; i < weekNames.length; i++) {
			weekNames[i] = weeks.get(i).getWeekName();
		}
		boolean[] flags = { true, false };
		// A one-element array lets the click listeners change the pending choice; an index outside
		// the current list becomes -1, so no item is checked, and OK then leaves weekIndex and the
		// field unchanged unless an item is tapped.
		final int[] selected = { weekIndex < weekNames.length ? weekIndex : -1 };
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(
				"请选择您要查询的周").setSingleChoiceItems(weekNames, selected[0],
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						selected[0] = which;
					}
				}).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (selected[0] >= 0) {
							weekIndex = selected[0];
							weekEditText.setText(weekNames[weekIndex]);
						}
					}
				});
		dialog.show();
	}

	/**
	 * 获取一个月的可用周列表
	 */
	private void queryAvailableWeeks() {
		// Sends the user id, year, month and className; className is null until the class dialog
		// is confirmed or a role 2 recipe response has set it.
		if (globalContext != null && userEntity != null) {
			HttpEntity entity = ApiRequestBuilder.buildGradeMonthEntity(
					userEntity.getUserId() + "", year, month, className,
					globalContext.getTicket());
			Logger.debug("getAvailableWeeks", userEntity.getUserId() + "----" +year + "---" + month + "---" + className);
			final RecipeWeekManager recipeWeekManager = new RecipeWeekManager(
					this, ServerUrls.safeSchoolApiUrl, "getAvailableWeeks");
			recipeWeekManager.setListener(new BaseHttpManager.ResponseCallback<List<Weeks>>() {

				@Override
				public void onStart() {
					SelectRecipes.this
							.showLoading(getString(R.string.loading_data));
				}

				@Override
				public void onCancel() {
					SelectRecipes.this.hideLoading();
				}

				@Override
				public void onSuccess2(List<Weeks> result) {
					SelectRecipes.this.hideLoading();
					// A null result shows a toast instead of the dialog and leaves any earlier
					// weeks in place.
					if (result != null) {
						weeks = new ArrayList<Weeks>();
						weeks = result;
						showWeekDialog();
					} else {
						SelectRecipes.this.showCustomToastText("本周未安排食谱");
					}
				}

				@Override
				public void onFailure2(String errorMsg) {
					SelectRecipes.this.hideLoading();
					SelectRecipes.this.showCustomToastText(errorMsg);
				}
			});
			recipeWeekManager.postEntity(entity);
		}
	}

	private void goBack() {
		finish();
	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.getTitle().setText(getString(R.string.select));
		topBar.getRlRightText().setVisibility(View.VISIBLE);
		topBar.getRightText().setText(R.string.selected_ok);
		weekEditText = (EditText) findViewById(R.id.selectweek_et);
		yearEditText = (EditText) findViewById(R.id.selectyear_et);
		classEditText = (EditText) findViewById(R.id.selectclass_et);
		yearButton = (Button) findViewById(R.id.selectyear_bt);
		weekButton = (Button) findViewById(R.id.selectweek_bt);
		classButton = (Button) findViewById(R.id.selectclass_bt);
		// Role 2 users have no class to choose, so the class row is hidden; userEntity must
		// already be set, which onCreate does before calling this.
		if (userEntity.getuserRole() == 2) {
			findViewById(R.id.llyt_selectclass).setVisibility(View.GONE);
		}
	}

	@Override
	protected void loadData() {
		// Both watchers clear the week field on any change to the class or year text, because the
		// available weeks depend on both.
		classEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				weekEditText.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		yearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				weekEditText.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		yearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showYearMonthDialog();
			}
		});
		weekButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Weeks are queried only once a year is chosen and, for roles other than 2, a
				// class as well.
				if (yearEditText.getText().toString() != null
						&& yearEditText.getText().toString().trim().length() != 0) {
					if (userEntity.getuserRole() != 2) {
						if (classEditText.getText().toString() == null
								|| classEditText.getText().toString().trim()
										.length() == 0) {
							SelectRecipes.this
									.showCustomToastText(getString(R.string.selectclass_empty));
							return;
						}
					}
					queryAvailableWeeks();

				} else
					SelectRecipes.this
							.showCustomToastText(getString(R.string.selectyear_empty));
			}
		});
		classButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showClassDialog();
			}
		});
		topBar.getRightText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Checks run year, then week, then class, and the first missing one is reported in
				// a toast instead of sending the request.
				if (yearEditText.getText() != null
						&& yearEditText.getText().toString().trim().length() != 0) {
					if (weekEditText.getText() != null
							&& weekEditText.getText().toString().trim()
									.length() != 0) {
						if (userEntity.getuserRole() != 2) {
							if (classEditText.getText() == null
									|| classEditText.getText().toString()
											.trim().length() == 0) {
								SelectRecipes.this
										.showCustomToastText(getString(R.string.selectclass_empty));
								return;
							}
						}
						requestRecipes();
					} else
						SelectRecipes.this
								.showCustomToastText(getString(R.string.selectweek_empty));
				} else
					SelectRecipes.this
							.showCustomToastText(getString(R.string.selectyear_empty));
			}
		});
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goBack();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; the context and user are read
		// before initViews, which uses the user's role.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectrecipes);
		globalContext = GlobalContext.getInstance();
		this.userEntity = globalContext.getUserEntity();
		this.recipeList = new ArrayList<>();
		initViews();
		loadData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back finishes the activity and reports the key as handled; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	protected void showYearMonthDialog() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int initYear = 0;
		int initMonth = 0;

		// The wheel opens on the stored year and month, or on the current ones; the stored month
		// text is reduced by 1 to match the 0-based Calendar.MONTH used for the default, so "03"
		// gives initMonth 2.
		initYear = TextUtils.isEmpty(year) ? c.get(Calendar.YEAR) : Integer
				.parseInt(year);
		initMonth = TextUtils.isEmpty(month) ? c.get(Calendar.MONTH) : Integer
				.parseInt(month) - 1;

		// Mode 3: year and month wheels
		DateTimePickerDialog dialog = new DateTimePickerDialog(this,
				3,
				new DateTimePickerDialog.OnWheelSelectedListener() {

					@Override
					public void onSelected(int _year, int month, int day, int hour,
							int minute) {
						// The values are stored before the field text is set, and setting the text
						// fires the year watcher, which clears the chosen week.
						year = "" + String.format("%d", _year);
						SelectRecipes.this.month = String
								.format("%02d", month);
						yearEditText.setText(year + "年" + SelectRecipes.this.month
								+ "月");
					}
				}, initYear, initMonth, 0, 0, 0);
		dialog.show();
	}
}
