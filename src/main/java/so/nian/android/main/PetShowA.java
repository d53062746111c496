/*
 * Shows the user's pets as a horizontally scrolling strip, with one large picture of the pet under
 * the scroll position, plus its name, level, energy and a float-pet count. A loader fills `list`,
 * and the adapter, the scroll listener and the click handlers all read that list. Blank entries at
 * both ends let the first and last pets reach the middle. Scrolling turns the horizontal offset
 * into `showIndex`, and petShowLoadBitmap redraws the header and the large image for it. Results
 * from other screens post INITDATA to reload, and the injected presenter follows onStart,
 * onResume, onStop and onDestroy.
 */
package so.nian.android.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import so.nian.android.R;
import so.nian.android.db.AsyncPetTaskLoader;
import so.nian.android.ext.ExtsKt;
import so.nian.android.model.Pet;
import so.nian.android.mvp.views.activities.BaseActivity;
import so.nian.inject.activity.ActivityModule;
import so.nian.inject.activity.DaggerActivityComponent;
import so.nian.inject.application.ApplicationComponent;
import so.nian.model.FloatPet;
import so.nian.model.local.SPrefsApi;
import so.nian.mvp.presenters.FloatPetListPresenter;
import so.nian.mvp.views.FloatPetListView;
import so.nian.util.AppBarUtil;
import so.nian.util.BitmapEffect;
import so.nian.util.BitmapLoader;
import so.nian.util.LoaderUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.URLUtils;
import so.nian.util.UmengUtils;

public class PetShowA extends BaseActivity implements FloatPetListView {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    private MyRecyclerViewAdapter adapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Sum of every dx the scroll listener receives; dividing it by itemWidth gives the selected
     * index.
     */
    private int Xscroll = 0;
    //子尺寸宽度48dp
    private int itemWidth;
    /**
     * Display height less 24dp; the blank end items use it as their height.
     */
    private int height;

    //itempadding  屏幕宽 - childer宽度 再除以2
    private int padding;

    /**
     * View type for the blank end items at positions 0 and size-1; every other position is
     * LIST_TYPE_PET.
     */
    private final int LIST_TYPE_NULL = 0;
    private final int LIST_TYPE_PET = 1;

    /**
     * Shared by the adapter, the scroll listener, hasPet and the upgrade logic. onLoadFinished
     * replaces it whole, so readers go through this field rather than keeping their own reference.
     */
    private List<Pet> list;

    @BindView(R.id.petshowimg)
    ImageView petshowimg;

    @BindView(R.id.petshowimgold)
    ImageView petshowimgOld;

    /**
     * Message code that makes the handler call onRefresh; onCreate posts it after 10 ms and
     * onActivityResult after 100 ms.
     */
    private static final int INITDATA = 295;

    @BindView(R.id.name)
    TextView name;

    @BindView(R.id.level)
    TextView level;

    @BindView(R.id.energy)
    TextView energy;

    @BindView(R.id.update)
    Button update;

    /**
     * Upgrade click; petUpdate decides whether the selected pet can be upgraded and which screen
     * to open.
     */
    @OnClick(R.id.update)
    void update(){
        UmengUtils.click(this,"pet_update");
        petUpdate();
    }

    @BindView(R.id.floatpetnum)
    TextView floatpetNum;

    @OnClick(R.id.energylayout)
    void energy(){
        Router.toGiftA(this, SPrefsApi.getPetEnergy(this),"gift");
    }

    /**
     * The count is read back from the label text, so this relies on showList having written it;
     * only the exact text "0" blocks navigation.
     */
    @OnClick(R.id.floatpetlayout)
    void floatpet(){
        if("0".equals(floatpetNum.getText().toString())){
            Toast.makeText(this,"还没有浮游生物！",Toast.LENGTH_SHORT).show();
        }else{
            Router.toFloatPetA(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must follow setContentView because every later step touches bound
        // views. initPadding must run before setupRecyclerView's listener can fire, since that
        // listener divides by itemWidth.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.petshow);
        ButterKnife.bind(this);


        ExtsKt.enableSwipeBack(this);
        AppBarUtil.initAppBar(this, "宠物");
        initPadding();
        initEnergy();
        setupRecyclerView();

        // The loader manager is stored before INITDATA is posted. The message runs on a later
        // looper pass, after onCreate returns, and onRefresh needs this field to be set.
        loaderManager = getSupportLoaderManager();
        handler.sendEmptyMessageDelayed(INITDATA,10);



        // floatPetListPresenter must already be injected here, or attachView throws
        // NullPointerException.
        initPresenter();
    }

    @Inject
    FloatPetListPresenter floatPetListPresenter;

    @Override
    protected void setupActivityComponent(ApplicationComponent appComponent) {
        DaggerActivityComponent.builder()
                .applicationComponent(appComponent)
                .activityModule(new ActivityModule(this))
                .build()
                .inject(this);
    }

    private void initPresenter(){
        floatPetListPresenter.attachView(PetShowA.this);
        floatPetListPresenter.attachIncomingIntent(getIntent());
    }


    @Override
    protected void onStart() {
        super.onStart();
        floatPetListPresenter.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the presenter is re-initialised with the stored float-pet count
        // each time the screen comes back.
        floatPetListPresenter.initPresenter(SPrefsApi.getFloatPetNum(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        floatPetListPresenter.onStop();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before super.onDestroy runs.
        floatPetListPresenter.onDestoryView();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.petshow, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_egg:
                UmengUtils.click(this,"pet_egg");
                // Needs more than 2 coins: with 3 coins it opens the egg screen, and with 2 or
                // fewer it opens the coin screen instead.
                if(SPrefsApi.getCoin(this) > 2) {
                    Router.toPetA(this,0, SPrefsApi.getCoin(this),"petshow");
                }else {
                    Router.toCoinA(this, 0, SPrefsApi.getCoin(this),"pet");
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Only INITDATA does anything; other codes are ignored. The Handler is created with the
     * constructing thread's looper, so onRefresh runs on that thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case INITDATA:
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act. Request 291 always reloads the pets, 292 reloads only when
        // the "pick" extra is true, and 293 only refreshes the energy label. Reloads wait 100 ms
        // through the handler.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 291:
                        boolean update = data.getBooleanExtra("update", false);
                        handler.sendEmptyMessageDelayed(INITDATA,100);
                        break;
                    case 292:
                        boolean isPick = data.getBooleanExtra("pick", false);
                        if(isPick){
                            handler.sendEmptyMessageDelayed(INITDATA,100);
                        }
                        break;
                    case 293:
                        initEnergy();
                        break;
                    default:
                        break;
                }
                break;

        }
    }

    private void initEnergy(){
        energy.setText(SPrefsApi.getPetEnergy(this));
    }





    private void initPadding(){
        Point point = new Point();
        ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        //屏幕宽度减去child宽度 在除以2 为item左右padding
        itemWidth = (int) ScreenUtils.dp2px(this,48);
        // Side padding is half of what the screen width leaves after one item. On a 1080px screen
        // at density 3, itemWidth is 144px and padding is (1080 - 144) / 2 = 468px, which centres
        // a single item.
        padding = point.x-itemWidth;
        padding = padding/2;
        height = (int) (point.y-ScreenUtils.dp2px(this,24));

        bitmapLoaderInActivity = new BitmapLoader(this,getUid());
    }
    /**
     * Set up the {@link RecyclerView}.
     */
    private void setupRecyclerView() {


        //获取展示数据
        list = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this);
        // Makes the strip horizontal; the listener below maps the scroll offset to the selected
        // pet.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        adapter = new MyRecyclerViewAdapter(this,list);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Xscroll += dx;
                boolean ViewScrolltoRight = false;
                if (dx > 0) {
                    ViewScrolltoRight = true;
                } else {
                    ViewScrolltoRight = false;
                }


                // Integer division counts the item widths the offset has passed, and the +1 skips
                // the blank item at position 0. With itemWidth 144 and Xscroll 300, index is 300 /
                // 144 + 1 = 3.
                int index = Xscroll / itemWidth + 1;

                // Clamps to the last real pet at size-2, since size-1 is the blank end item; with
                // 5 pets the list holds 7 entries and index stops at 5. Before data loads the list
                // is empty, the clamp yields -2, and petShowLoadBitmap ignores negative positions.
                if (index >= list.size() - 2) {
                    index = list.size() - 2;
                }

                // The header and large image reload only when the selected index changes, not on
                // every scrolled pixel.
                if (showIndex != index) {
                    petShowLoadBitmap(index, ViewScrolltoRight);
                }
                showIndex = index;
            }
        });

        recyclerView.setAdapter(adapter);
    }


    @Override
    public void showList(List<FloatPet> list) {
        // The passed list is not read; the label shows the count stored in SPrefsApi, which
        // floatpet() later compares with "0".
        floatpetNum.setText(""+SPrefsApi.getFloatPetNum(this));
    }

    private void showFloatPet(List<FloatPet> list){

    }

    @Override
    public void showError(String message) {

    }

    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        /**
         * Reads the activity's list field, not the items passed to the constructor, so a new list
         * from the loader is seen once notifyDataSetChanged runs.
         */
        public Pet getValueAt(int i) {
            return list.get(i);
        }

        public MyRecyclerViewAdapter(Context context, List<Pet> items) {
            this.context = context;
            setHasStableIds(false);
        }

        /**
         * Returns null for any other view type; getItemViewType only yields the two types handled
         * here.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == LIST_TYPE_NULL) {
                return new ViewHolderNull(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_pet_null, parent, false));
            } else if (viewType == LIST_TYPE_PET) {
                return new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.petsitem, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == LIST_TYPE_NULL) {
                ViewHolderNull hold = ((ViewHolderNull) holder);

                // The blank end item is sized padding by height, so the first and last pets can
                // scroll into the centre.
                RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(padding, height);
                hold.nullLayout.setLayoutParams(params0);
                // Tapping a blank item opens the detail of the selected pet at showIndex, not of
                // the blank entry.
                hold.nullLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.toPetDetailA(PetShowA.this,
                                getValueAt(showIndex),
                                hasPet(showIndex));
                    }
                });
            } else if (type == LIST_TYPE_PET) {
                ViewHolder hold = ((ViewHolder) holder);

                // Cleared so a recycled holder does not show the previous pet's image while Glide
                // loads.
                hold.petimg.setImageBitmap(null);
                // The selected pet's thumbnail is hidden because petshowimg shows it large.
                // petShowLoadBitmap calls notifyDataSetChanged, so this visibility follows the
                // selection.
                if (showIndex == position) {
                    hold.petimg.setVisibility(View.INVISIBLE);
                }else {
                    hold.petimg.setVisibility(View.VISIBLE);
                }


                hold.petimg.setImageBitmap(null);

                // Owned pets load the normal image URL and other pets the grey one.
                Glide.with(context)
                        .load(
                                hasPet(position)
                                        ? URLUtils.getPetImage(getValueAt(position).getImage())
                                        : URLUtils.getPetImageGrey(getValueAt(position).getImage())
                        )
                        .into(hold.petimg);

                // As with blank items, the tap targets showIndex, the pet currently centred,
                // rather than this row's position.
                hold.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.toPetDetailA(PetShowA.this,
                                getValueAt(showIndex),
                                hasPet(showIndex));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Positions 0 and size-1 are the blank entries added in onLoadFinished. With 7 entries, 0
         * and 6 are blank and 1 to 5 are pets.
         */
        public int getItemViewType(int position) {
            if (position == 0 || position == list.size()-1) {
                return LIST_TYPE_NULL;
            } else {
                return LIST_TYPE_PET;
            }

        }

        public class ViewHolderNull extends RecyclerView.ViewHolder {
            /**
             * The layout root must be a RelativeLayout containing nulllayout, or these casts fail.
             */
            public final RelativeLayout mView;
            public final LinearLayout nullLayout;


            public ViewHolderNull(View view) {
                super(view);
                mView = (RelativeLayout) view;
                nullLayout = (LinearLayout) view.findViewById(R.id.nulllayout);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView petimg;


            public ViewHolder(View view) {
                super(view);
                mView = view;
                petimg = (ImageView) view.findViewById(R.id.petimg);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

    /**
     * Index into list of the pet shown large; it starts at 0, the scroll listener updates it, and
     * clicks, upgrade and coin logic read it.
     */
    private int showIndex = 0;


    private BitmapLoader bitmapLoaderInActivity;

    private LoaderManager loaderManager;

    private void onRefresh() {
        // Starts or restarts the pet loader through LoaderUtils with id 14 and the callbacks
        // below.
        LoaderUtils.runLoader(14,loaderManager, callbacks);
    }

    private LoaderManager.LoaderCallbacks<List> callbacks = new LoaderManager.LoaderCallbacks<List>() {
        @Override
        public Loader<List> onCreateLoader(int id, Bundle bundle) {
            return new AsyncPetTaskLoader(PetShowA.this, bundle);
        }

        @Override
        public void onLoadFinished(Loader<List> listLoader, List listdata) {
            // A null or empty result keeps the current list, and only the adapter is refreshed.
            if (listdata != null && listdata.size() > 0) {
                // 增加两个空白pet
                Pet nullpet = new Pet("", "", "", "", "", "", "", "", "", "");
                // Appending at the end and then inserting at 0 puts blank entries at positions 0
                // and size-1, which getItemViewType treats as spacers; 5 pets become 7 entries.
                listdata.add(listdata.size(), nullpet);
                listdata.add(0, nullpet);

                // Replaces the shared list reference, so the adapter and hasPet see the loader's
                // list from here on.
                list = listdata;
                adapter.notifyDataSetChanged();

                // Redraws the header and large image for the current showIndex after the reload.
                petShowLoadBitmap(showIndex,true);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List> listLoader) {
            adapter.notifyDataSetChanged();
        }

    };

    //是否拥有该宠物 true有 false无
    private boolean hasPet(int index){
        // An index past the end, and any owned value other than "1", count as not owned; "0" and
        // unknown values both give false.
        if(index < list.size()){
            if("0".equals(list.get(index).getOwned())){
                return false;
            }else if("1".equals(list.get(index).getOwned())){
                return true;
            }
        }
        return false;
    }


    /**
     * Fills the name, level and upgrade button from list at position and loads the large picture.
     * A negative position, from the clamp on an empty list, does nothing.
     */
    private void petShowLoadBitmap(final int position, boolean ViewScrolltoRight){
        if(position>= 0) {


            name.setText(list.get(position).getName());
            // Unowned pets show "--" instead of a level.
            level.setText(hasPet(position) ? ("Lv." + list.get(position).getLevel()) : "--");

            // The level is compared as text, so only the exact string "15" gets the accomplished
            // colours.
            if("15".equals(list.get(position).getLevel())){
                name.setTextColor(getResources().getColor(R.color.Accomplish));
                level.setTextColor(getResources().getColor(R.color.Accomplish2));
            }else{
                name.setTextColor(getResources().getColor(R.color.Textmain));
                level.setTextColor(getResources().getColor(R.color.Textsub2));
            }

            // Upgrade is enabled only for an owned pet below level 15.
            if(hasPet(position)) {
                if("15".equals(list.get(position).getLevel())){
                    update.setEnabled(false);
                }else{
                    update.setEnabled(true);
                }
            }else{
                update.setEnabled(false);
            }

            //加载新图片
            Glide.with(this)
                    .load(URLUtils.getPetImage(list.get(position).getImage()))
                    .asBitmap().into(new SimpleTarget<Bitmap>(720,720) {
                // The bitmap is decoded at 720x720, and unowned pets are passed through
                // BitmapEffect.getGray before display. The strip is then rebound so the selected
                // thumbnail's visibility updates.
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                    Bitmap b;
                    if(hasPet(position)){
                        petshowimg.setImageBitmap(bitmap);
                    }else{
                        b = BitmapEffect.getGray(bitmap);
                        petshowimg.setImageBitmap(b);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void petUpdate(){
        // Acts only for an owned pet below level 15; Integer.parseInt throws NumberFormatException
        // if the level is not numeric. With enough coins it opens the upgrade screen; otherwise
        // the coin screen gets the required amount and the current balance.
        if(hasPet(showIndex) && Integer.parseInt(list.get(showIndex).getLevel())<15) {
            int coin = SPrefsApi.getCoin(this);
            if(coin >= getUpdateNeedCoin() ){
                Router.toPetUpdateA(this,list.get(showIndex));
            }else{
                Router.toCoinA(this,getUpdateNeedCoin(),coin,"petshow");
            }

        }
    }

    //升级宠物所需的念币数
    private int getUpdateNeedCoin(){
        // Cost tiers by current level: 0–4 cost 5, 5–9 cost 10, 10–14 cost 15, and 15 or more
        // returns 0. For level 7 the result is 10.
        String level = list.get(showIndex).getLevel();
        int levelInt = Integer.parseInt(level);
        if(levelInt <5){
            return 5;
        }else if(levelInt < 10){
            return 10;
        }else if(levelInt < 15){
            return 15;
        }
        return 0;
    }



}
