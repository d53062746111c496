/*
 * Shows one user's steps as a paged list of cards, where the user id comes from the host
 * activity's "uid" intent extra, and handles the actions on each card. onViewCreated posts
 * INITDATA to the handler, which calls onRefresh; loadData fetches a page off the main thread,
 * checkData drops failed responses, and toNotify appends steps to the shared list and redraws.
 * Scrolling down calls loadmore when canLoadMore() allows it and LoadMoreUtils reports the end is
 * near. The fragment's list is shared with the adapter and its StepCardAdapterHelper, and the
 * event methods patch its items in place.
 */
package so.nian.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.component.SpacesItemDecoration;
import so.nian.android.datareponse.UserStepsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.main.StepDetailA;
import so.nian.android.model.StepCommentUpdateEvent;
import so.nian.android.model.StepsUpdateEvent;
import so.nian.android.model.TransformationSet;
import so.nian.android.mvp.views.activities.BaseActivity;
import so.nian.android.mvp.views.viewholders.ViewHolderStepCard;
import so.nian.model.NianPhoto;
import so.nian.model.StepCard;
import so.nian.util.ErrorHelper;
import so.nian.util.HeadUtils;
import so.nian.util.LoadMoreUtils;
import so.nian.util.PopMenuUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.TimeUtils;
import so.nian.util.Util;
import so.nian.views.adapter.StepCardAdapterHelper;
import so.nian.views.fragments.BaseRefreshF;

public class PersonaStepsF extends BaseRefreshF {
	/**
	 * Message code posted to the handler; it is the only code the handler acts on.
	 */
	private static final int INITDATA = 291;

	private SimpleStringRecyclerViewAdapter adapter;
	/**
	 * Two values passed to StepCardAdapterHelper: the usable width and the spacing. If dp2px
	 * returns 46.5, the cast truncates it to 46, so a 1080-pixel screen gives a width of 1034.
	 */
	private int[] multiPhotoParams;
	private int screenWidth;
	private int grip;
	/**
	 * Passed to PopMenuUtils so the card menu can differ for the viewer's own steps.
	 */
	private boolean isMine;
	private String uid;
	private LinearLayoutManager layoutManager;
	/**
	 * The single backing list; the adapter, the helper and every event handler read or change this
	 * same object.
	 */
	private ArrayList<StepCard> list = new ArrayList<StepCard>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		uid = getActivity().getIntent().getStringExtra("uid");
		// equals returns false for a null uid, so a missing extra makes isMine false.
		isMine = getUid().equals(uid);

		View view = inflater.inflate(R.layout.personalsteps, container, false);
		screenWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		grip = getResources().getDimensionPixelOffset(R.dimen.space_size);
		multiPhotoParams = new int[]{screenWidth - (int) ScreenUtils.dp2px(getActivity(), 15.5f), grip};
		// Must follow the multiPhotoParams assignment, because the adapter constructor hands that
		// array to StepCardAdapterHelper.
		setupRecyclerView((RecyclerView) view.findViewById(R.id.recyclerview));
		return view;
	}

	private void setupRecyclerView(RecyclerView recyclerView) {
		layoutManager = new LinearLayoutManager(recyclerView.getContext());
		recyclerView.setLayoutManager(layoutManager);
		// Adds 2dp of spacing between cards.
		recyclerView.addItemDecoration(new SpacesItemDecoration(((int) ScreenUtils.dp2px(getActivity(), 2))));
		adapter = new SimpleStringRecyclerViewAdapter(this, ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth());

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Only downward scrolls are checked, and only when loading more is allowed and the
				// last visible position is near list.size().
				if (dy > 0)
					if (canLoadMore())
						if (LoadMoreUtils.needMore(layoutManager.findLastVisibleItemPosition(), list.size())) {
							loadmore();
						}
			}
		});

		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A zero delay still queues the message, so the first refresh runs after onViewCreated
		// returns rather than inside it.
		handler.sendEmptyMessageDelayed(INITDATA, 0);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {
			case INITDATA:
				onRefresh();
				break;
			}
		}
	};

	/**
	 * Hides the loading state for every response that arrives, then passes on only non-null
	 * responses whose error is "0". Any other response is dropped without a message, so toNotify
	 * never sees it.
	 */
	private boolean checkData(UserStepsResponse data) {
		loadingData(false);
		return data != null && "0".equals(data.error);
	}

	private void toNotify(UserStepsResponse data) {
		// Page 1 means a refresh, so the old items are cleared before the new page is appended.
		if (getPage() == 1) {
			list.clear();
			adapter.notifyDataSetChanged();
		}

		// A null steps list skips this check and adds nothing below.
		if (data.data.steps != null && data.data.steps.size() == 0) {
			// An empty page marks the data as exhausted through setDatanomore.
			setDatanomore(true);
		}

		if (data.data.steps != null)
			list.addAll(data.data.steps);
		adapter.notifyDataSetChanged();
	}

	private void loadData(int page) {
		loadingData(true);
		// The page number is sent as a string. Work runs on a new thread and results come back on
		// the main thread, so the list and adapter are only changed there.
		RestClient.api().userSteps(uid, "" + page, getUid(), getShell())
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(data -> checkData(data))
				.subscribe(
						data -> toNotify(data),
						e -> handleError(e));
	}

	private void handleError(Throwable e) {
		loadingData(false);
		// The toast appears only while the fragment is attached and visible to the user.
		if (getActivity() != null && getUserVisibleHint())
			Toast.makeText(getActivity(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Resets to page 1 before loading; loadmore instead requests whatever getPage() returns
		// after super.loadmore().
		setPage(1);
		loadData(getPage());
	}

	@Override
	public void loadmore() {
		super.loadmore();
		loadData(getPage());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 42 reloads from page 1, posted through the handler like the first load;
		// the request code is not checked.
		if (resultCode == 42) {
			handler.sendEmptyMessageDelayed(INITDATA, 0);
		}
	}

	/**
	 * Every card with a matching sid gets the new content and type, and images parsed by Gson from
	 * the event's JSON into a NianPhoto list. The adapter is notified once, after the loop, and
	 * nothing happens for an empty list.
	 */
	public void onStepsUpdateEvent(StepsUpdateEvent event) {
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				StepCard item = list.get(i);
				if (item.sid.equals(event.getStepId())) {
					item.content = event.getContent();
					item.type = event.getType();
					item.images = new Gson().fromJson(event.getImage(), new TypeToken<ArrayList<NianPhoto>>() {
					}.getType());
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void onStepCommentUpdateEvent(StepCommentUpdateEvent event) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).sid.equals(event.getStepId())) {
					// Counts are stored as strings. For example, "5" with a change of -1 becomes
					// "4". A non-numeric count makes parseInt throw NumberFormatException.
					int comments = Integer.parseInt(list.get(i).comments);
					list.get(i).comments = "" + (comments + event.getChange());
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inner class, so it reads the fragment's list, uid and screen width directly.
	 */
	public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolderStepCard> {
		/**
		 * Circle-crop transformation for avatars loaded by HeadUtils.
		 */
		private Transformation<Bitmap> transformation = TransformationSet.INSTANCE.getCropCircle();
		private StepCardAdapterHelper stepCardAdapterHelper;

		public SimpleStringRecyclerViewAdapter(Fragment fragment, int screenWdith) {
			// The helper receives the same list object, so it sees later changes without being
			// rebuilt.
			stepCardAdapterHelper = new StepCardAdapterHelper(getActivity(), multiPhotoParams, list);
		}

		@Override
		public ViewHolderStepCard onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stepcard_fb, parent, false);
			return new ViewHolderStepCard(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolderStepCard holder, final int position) {
			final StepCard item = getValueAt(position);

			HeadUtils.load(getActivity(), holder.getHead(), getUid(), item.uid, R.drawable.nian_head_default, transformation);
			holder.getName().setText(StrUtils.deleteHTML(item.user));
			holder.getTime().setText(StrUtils.deleteHTML(item.title));
			holder.getTitle().setText(TimeUtils.getTimeStr(item.lastdate));

			stepCardAdapterHelper.showFollows(holder, item);
			// The last argument is true only for steps whose type is 0.
			stepCardAdapterHelper.showMultiPhotos(holder, item, position, item.type == 0);

			// New listeners are made on every bind, each holding the position it was bound at.
			// Every list change is followed by notifyDataSetChanged, which rebinds the cards with
			// current positions.
			ItemListener listener = new ItemListener(position);
			ItemLongListener longlistener = new ItemLongListener(position);

			holder.getLike().setOnClickListener(listener);
			holder.getLikes().setOnClickListener(listener);
			holder.getMView().setOnClickListener(listener);
			holder.getMore().setOnClickListener(listener);
			holder.getComments().setOnClickListener(listener);
			holder.getReward().setOnClickListener(listener);
			// Long press is set on the card's root view, which ItemLongListener uses to find
			// step_more.
			holder.getMView().setOnLongClickListener(longlistener);
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		public StepCard getValueAt(int position) {
			return list.get(position);
		}

		/**
		 * 显示点击更多或者长按后的pop
		 */
		private void popMenu(View view, final int position) {
			// Returns early when the fragment is detached, because PopupMenu needs an activity
			// context.
			if (getActivity() == null)
				return;
			PopupMenu popup = new PopupMenu(getActivity(), view);
			popup.getMenuInflater().inflate(R.menu.pop_step_edit, popup.getMenu());
			PopMenuUtils.setUpStepMenu(popup, isMine, false);
			// The edit item is hidden after PopMenuUtils sets up the menu.
			popup.getMenu().findItem(R.id.menu_step_edit).setVisible(false);
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The step is read by position when an item is clicked, not when the menu is
					// built.
					final StepCard step = list.get(position);
					switch (item.getItemId()) {
					case R.id.menu_step_save:
						Router.toStepShareCardA(getActivity(), false, step, 1);
						break;
					case R.id.menu_step_share:
						Router.toStepShareCardA(getActivity(), true, step, 1);
						break;
					case R.id.menu_step_delete:
						if (getActivity() != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
							builder.setCancelable(true)
									.setMessage("再见了，进展 #" + step.sid)
									.setPositiveButton("删除", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// After confirmation the step is deleted on the
											// server. Success reloads the list from page 1, and
											// failure shows a toast.
											RestClient.api().stepDelete(step.sid, getUid(), getShell())
													.subscribeOn(Schedulers.newThread())
													.observeOn(AndroidSchedulers.mainThread())
													.subscribe(
															data -> onRefresh(),
															e -> Toast.makeText(getActivity(), "删除失败，可稍后再试", Toast.LENGTH_SHORT).show());
										}
									})
									.setNegativeButton("取消", null);
							builder.show();
						}
						break;
					case R.id.menu_step_edit:
						Intent stepIntent = new Intent(getActivity(), NewStepA.class);
						stepIntent.putExtra("id", step.sid);
						stepIntent.putExtra("uid", step.uid);
						stepIntent.putExtra("content", step.content);
						stepIntent.putExtra("contentImg", step.image);
						stepIntent.putExtra("imgWidth", step.width);
						stepIntent.putExtra("imgHeight", step.height);
						stepIntent.putExtra("sid", step.sid);
						startActivityForResult(stepIntent, 48);
						break;
					case R.id.menu_step_copy:
						// Copies the step content to the clipboard under the label "comment".
						Util.copyTextToClipboard(getActivity(), "comment", step.content);
						break;
					}
					return true;
				}
			});
			popup.show();
		}

		/**
		 * 条目内点击事件
		 */
		class ItemListener implements View.OnClickListener {
			/**
			 * Fixed at bind time and used to index list on each click.
			 */
			int position;

			public ItemListener(int pos) {
				this.position = pos;
			}

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				// The card and the comments button open StepDetailA with request code 42.
				case R.id.cardview_parent:
				case R.id.comments:
					Intent pIntent = new Intent(getActivity(), StepDetailA.class);
					pIntent.putExtra("sid", list.get(position).sid);
					startActivityForResult(pIntent, 42);
					break;
				case R.id.more:
					popMenu(view, position);
					break;
				case R.id.like:
					// Likes update locally before the request; a failed request is passed to
					// ErrorHelper, and the count and state are put back.
					final StepCard step = list.get(position);
					// Liked values other than "1" or "0" fall through and do nothing. For example,
					// likes "10" becomes "9" at once on unlike, and a failed request restores "10"
					// and "1".
					if ("1".equals(list.get(position).liked)) {
						((ImageView) view).setSelected(false);
						list.get(position).liked = "0";
						list.get(position).likes = (Integer.parseInt(list.get(position).likes) - 1) + "";
						adapter.notifyDataSetChanged();
						RestClient.api().unlike(list.get(position).sid, getUid(), getShell())
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(
										data -> {
										}, e -> {
											ErrorHelper.handle(e);
											// Rollback edits the captured card object rather than
											// reading the list by position again.
											step.liked = "1";
											step.likes = (Integer.parseInt(step.likes) + 1) + "";
											adapter.notifyDataSetChanged();
										});
					} else if ("0".equals(list.get(position).liked)) {
						((ImageView) view).setSelected(true);
						list.get(position).liked = "1";
						list.get(position).likes = (Integer.parseInt(list.get(position).likes) + 1) + "";
						adapter.notifyDataSetChanged();
						RestClient.api().like(list.get(position).sid, getUid(), getShell())
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(
										data -> {
										}, e -> {
											ErrorHelper.handle(e);
											step.liked = "0";
											step.likes = (Integer.parseInt(step.likes) - 1) + "";
											adapter.notifyDataSetChanged();
										});
					}
					break;
				case R.id.likes: {
					// Opens the list of likers for this step, passing its sid.
					Intent likeIntent = new Intent(view.getContext(), LikedActivity.class);
					likeIntent.putExtra("sid", list.get(position).sid);
					startActivity(likeIntent);
					break;
				}
				case R.id.reward:
					// Casts the host to BaseActivity, so a host of any other type would throw
					// ClassCastException.
					ExtsKt.toReward(((BaseActivity) getActivity()), view, list.get(position).sid, list.get(position).uid);
					break;
				case R.id.content: {
					Intent imgIntent = new Intent(getActivity(), PopupImageActivity.class);
					String url = Util.imageUrl(list.get(position).image, Util.ImageType.Step);

					imgIntent.putExtra("url", url);

					// The image viewer scales up from the centre of the tapped view, starting at
					// full screen width and the view's height.
					ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2,
							screenWidth, view.getHeight());
					ActivityCompat.startActivity(getActivity(), imgIntent, options.toBundle());
					break;
				}
				}
			}
		}

		/**
		 * 条目长按点击事件
		 */
		class ItemLongListener implements View.OnLongClickListener {
			int position;

			public ItemLongListener(int pos) {
				this.position = pos;
			}

			@Override
			public boolean onLongClick(View v) {
				// Only views containing a step_more child open the menu; returning true consumes the
				// long press so no click follows it.
				if (v.findViewById(R.id.step_more) != null)
					popMenu(v.findViewById(R.id.step_more), position);
				return true;
			}
		}
	}
}
