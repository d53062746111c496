/*
 * Lets the user create a new dream or edit an existing one. onCreate fills the form from intent
 * extras, and a non-empty "title" extra switches it to edit mode. The toolbar's ok item then sends
 * either updateDream or postDream through RestClient. A picked cover image arrives in
 * onActivityResult, is shown with Glide and is uploaded by ImageUploader under a generated remote
 * name; isUpLoadSuccess decides at submit time whether that name is sent or cleared. Tags come
 * back from DreamTagsDialogF through onTagDone into tagslist, which the horizontal tag
 * RecyclerView shows, while the lock switch and the visibility spinner both feed the request.
 */
package so.nian.android.mvp.views.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import butterknife.bindView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop

import java.io.File

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import so.nian.android.R
import so.nian.android.component.SpacesItemDecorationHorizen
import so.nian.android.dataservice.RestClient
import so.nian.android.ext.enableSwipeBack
import so.nian.android.ext.setStatusBarColor
import so.nian.android.main.DreamTagsDialogF
import so.nian.android.model.BaseResponse
import so.nian.util.AppBarUtil
import so.nian.util.ErrorHelper
import so.nian.util.ImageUploader
import so.nian.util.InputHelper
import so.nian.util.Router
import so.nian.util.ScreenUtils
import so.nian.util.StrUtils
import so.nian.util.Util
import so.nian.android.adapter.TagRecyclerViewAdapter

/**
 * The View.OnClickListener handles only the cover image, and DreamTagsDialogF.TagDone receives the
 * chosen tags; taggroup, dreamlock and scopeClick take a View so they can serve as click handlers.
 */
class NewDreamA : BaseImplActivity(), View.OnClickListener, DreamTagsDialogF.TagDone {

    /**
     * A new instance is created for each picked image in onActivityResult, and it is set to null
     * on submit when its upload has not reported success.
     */
    var imageUploader: ImageUploader? = null
    /**
     * 可见范围: 0 没有人, 1 我关注的人, 2 所有人
     */
    private var permission: Int = 0
    /**
     * Sent as the private flag of both requests: "1" while the lock switch is on, "0" otherwise.
     */
    private var isPrivate: String = "0"
    /**
     * Holds the existing img extra in edit mode or a generated name after picking; it becomes ""
     * at submit when the upload has not succeeded.
     */
    private var remoteFile: String? = null
    private var mSelectPath: ArrayList<String>? = null
    private var _imgPath: String? = null
    /**
     * Becomes true only when an image came with the intent or the uploader's onResult reports
     * true.
     */
    private var isUpLoadSuccess = false
    /**
     * Inflated once in onCreate and set as the action view of menu_ok while a request or upload
     * runs; handleError, checkData, toNotify and onResult set that action view back
     * to null.
     */
    private var pb: LinearLayout? = null
    /**
     * Rounded corners of 4dp, applied together with transformationc (a center crop) on every cover
     * image load.
     */
    lateinit var transformationr: Transformation<Bitmap>
    lateinit var transformationc: Transformation<Bitmap>

    lateinit var tagAdapter: TagRecyclerViewAdapter
    /**
     * The same list instance goes to the adapter and to the tag dialog's arguments, so onTagDone
     * refills it in place rather than replacing it.
     */
    lateinit var tagslist: ArrayList<String>
    /**
     * Set once a non-empty title extra arrives; it chooses updateDream over postDream and sets the
     * toolbar title.
     */
    private var isEditDream = false
    lateinit var tagLayoutManager: LinearLayoutManager
    lateinit var itemDecoration: RecyclerView.ItemDecoration
    private var img = ""
    private var isPri = ""
    private var title: String? = ""
    private var id: String? = ""

    val taghint by bindView<TextView>(R.id.taghint)
    val lock by bindView<SwitchCompat>(R.id.dreamlockswitch)
    val taggroup by bindView<RelativeLayout>(R.id.taggroup)
    val tagsRecycler by bindView<RecyclerView>(R.id.tagrecycler)
    val _title by bindView<EditText>(R.id.txt_newdream_title)
    val _introduction by bindView<EditText>(R.id.txt_newdream_introduction)
    val _uploadImg by bindView<ImageView>(R.id.img_newdream_upload_img)
    val spinner by bindView<Spinner>(R.id.spinner_scope)
    val scopedesc by bindView<TextView>(R.id.scopedesc)
    val dividiwithscope by bindView<RelativeLayout>(R.id.dividiwithscope)
    val scope by bindView<RelativeLayout>(R.id.scope)

    fun taggroup(view: View) {
        chooseTag()
    }

    fun dreamlock(view: View) {
        // Flips the switch itself and toasts the new state; the scope row is shown only while the
        // dream is public.
        lock.isChecked = !lock.isChecked
        Toast.makeText(this, if (lock.isChecked) "已设为私密" else "已设为公开", Toast.LENGTH_SHORT).show()
        showScope(!lock.isChecked)
        if (lock.isChecked) {
            isPrivate = "1"
        } else {
            isPrivate = "0"
        }
    }

    fun scopeClick(view: View){

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newdream)
        this.enableSwipeBack()
        this.setStatusBarColor()
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        pb = inflater.inflate(R.layout.pb, null) as LinearLayout

        transformationr = RoundedCornersTransformation(Glide.get(this).bitmapPool, ScreenUtils.dp2px(this, 4f).toInt(), 0)
        transformationc = CenterCrop(this)
        tagslist = ArrayList<String>()
        _uploadImg.setOnClickListener(this)
        operationPic()

        val intent = intent
        id = intent.getStringExtra("id")
        title = intent.getStringExtra("title")
        if (!TextUtils.isEmpty(title)) {
            isEditDream = true
            val dream = intent.getStringExtra("dream")
            if (!TextUtils.isEmpty(dream)) {
                // Text from the dream and desc extras passes through StrUtils.deleteHTML before it
                // is put in the fields, and the cursor is placed at the end of the title.
                _title.setText(StrUtils.deleteHTML(dream))
                _title.setSelection(_title.length())
            }
            val desc = intent.getStringExtra("desc")
            if (!TextUtils.isEmpty(desc)) {
                _introduction.setText(StrUtils.deleteHTML(desc))
            }
            img = intent.getStringExtra("img")
            if (!TextUtils.isEmpty(img)) {
                // An existing image counts as already uploaded, so submitting without picking a
                // new one keeps it.
                isUpLoadSuccess = true
                remoteFile = img
                Glide.with(this).load(Util.imageUrl(remoteFile, Util.ImageType.Dream))
                        .bitmapTransform(transformationc, transformationr)
                        .into(_uploadImg)
            }
            isPri = intent.getStringExtra("pri")
            // Only "1" and "0" are recognised; any other value leaves the switch and isPrivate
            // unchanged, though the scope visibility still follows the switch.
            if (!TextUtils.isEmpty(isPri)) {
                if ("1" == isPri) {
                    isPrivate = "1"
                    lock.isChecked = true
                } else if ("0" == isPri) {
                    isPrivate = "0"
                    lock.isChecked = false
                }
                showScope(!lock.isChecked)
            }
            // When the tag extra is absent, tagslist stays the empty list created above.
            val tagsT = intent.getStringArrayListExtra("tag")
            if (tagsT != null) {
                tagslist = tagsT
            }
        }

        permission = intent.getIntExtra("permission", 0)
        AppBarUtil.initAppBar(this, if (isEditDream) "编辑记本" else "新记本")
        // When the key is Enter, focus moves to the introduction and the event is
        // consumed; otherwise the default handling runs.
        _title.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER) {
                _introduction.requestFocus()
                return@setOnEditorActionListener true
            }
            false
        }

        showTagHint()
        // The adapter is built only after the extras are read, because tagslist may have been
        // replaced by the intent's list and the adapter must get that instance.
        tagLayoutManager = LinearLayoutManager(this)
        tagLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        val space = ScreenUtils.dp2px(this, 8f).toInt()
        itemDecoration = SpacesItemDecorationHorizen(space)
        tagAdapter = TagRecyclerViewAdapter(this, tagslist, false)
        tagsRecycler.layoutManager = tagLayoutManager
        tagsRecycler.addItemDecoration(itemDecoration)
        tagsRecycler.adapter = tagAdapter
        tagAdapter.notifyDataSetChanged()

        // Spinner Drop down elements
        val categories = ArrayList<String>()
        // The spinner order differs from the permission numbering: position 1 is everyone (2) and
        // position 2 is followed users (1).
        categories.add("没有人")
        categories.add("所有人")
        categories.add("我关注的人")
        // Creating adapter for spinner
        val dataAdapter = ArrayAdapter(this, R.layout.dream_setting_spinner_dropdown_item, categories)

        // attaching data adapter to spinner
        spinner.adapter = dataAdapter

        // For example, permission 1 selects position 2; a permission of 0 or any unknown value
        // selects position 0.
        when (permission) {
            1 -> spinner.setSelection(2)
            2 -> spinner.setSelection(1)
            else -> spinner.setSelection(0)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.newstep, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        R.id.menu_ok -> {
            // Trimming drops leading and trailing characters up to the space; a blank title gets a
            // toast, and no request is sent.
            val etTitle = _title.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(etTitle)) {
                Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show()
                return true
            }
            // An upload that is still pending or has failed is cancelled, and the dream is sent
            // with remoteFile "".
            if (!isUpLoadSuccess) {
                imageUploader?.cancelUpload()
                imageUploader = null
                remoteFile = ""
            }
            val content = _introduction.text.toString().trim { it <= ' ' }
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            val item = toolbar.menu.findItem(R.id.menu_ok)
            item.actionView = pb
            var permission = "0"
            // This maps the spinner position back to a permission value; for example, position 1
            // sends "2" and position 2 sends "1".
            when (spinner.selectedItemPosition) {
                0 -> permission = "0"
                1 -> permission = "2"
                2 -> permission = "1"
            }
            if (isEditDream) {
                // Only in edit mode is one empty entry added to an empty list before updateDream;
                // postDream gets the list as it is.
                if (tagslist.size == 0) {
                    tagslist.add("")
                }
                val api = RestClient.api()
                // The request runs on a new thread and its result is observed on the main thread.
                // The filter drops any response whose status is not "200", so neither toNotify nor
                // handleError runs and the screen stays open with the ok item restored.
                api.updateDream(id, isPrivate, etTitle, content, remoteFile, tagslist, permission, uid, shell)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter { this.checkData(it, "200") }
                        .subscribe({ this.toNotify() }) { e -> this.handleError(e) }
            } else {
                val api = RestClient.api()
                api.postDream(isPrivate, etTitle, content, remoteFile, tagslist, permission, uid, shell)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter { this.checkData(it, "200") }
                        .subscribe({ this.toNotify() }) { e -> handleError(e) }
            }
            return true
        }
            else -> return super.onOptionsItemSelected(item)
        }

    }

    /**
     * Restores the ok item and passes the throwable to ErrorHelper.handleWithMsg; the form keeps
     * its contents, so the user can submit again.
     */
    private fun handleError(e: Throwable) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val item = toolbar.menu.findItem(R.id.menu_ok)
        item.actionView = null
        ErrorHelper.handleWithMsg(e, this)
    }

    /**
     * Runs on every response, so it also clears the busy view. It returns true only when data and
     * its status are non-null and the status equals success.
     */
    private fun checkData(data: BaseResponse?, success: String): Boolean {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val item = toolbar.menu.findItem(R.id.menu_ok)
        item.actionView = null
        return !(data == null || data.status == null || success != data.status)
    }

    /**
     * Clears the busy view, sets result code 56, sends the broadcast and closes the screen.
     */
    private fun toNotify() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val item = toolbar.menu.findItem(R.id.menu_ok)
        item.actionView = null

        setResult(56)
        Router.sendBRwithStr(this, "", "", "nian.so.android.broadcastreceiver.newdream")
        finish()
    }

    /**
     * Creates a nian folder under external storage if it is missing and records newDream.jpg
     * inside it in _imgPath; without mounted storage it only shows a toast.
     */
    private fun operationPic() {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val sdCardDir = Environment.getExternalStorageDirectory().toString() + "/nian"
            val dirFile = File(sdCardDir)
            if (!dirFile.exists()) {              //如果不存在，那就建立这个文件夹
                dirFile.mkdir()
            }
            _imgPath = "$sdCardDir/newDream.jpg"
        } else
            Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any OK result with data is handled as a picker result, because requestCode is not
        // checked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            imageUploader = ImageUploader()
            mSelectPath = data.getStringArrayListExtra("select_result")
            if (mSelectPath != null) {
                val sb = StringBuilder()

                for (p in mSelectPath!!) {
                    sb.append(p).append("\n")
                }
                // Only the first selected path is used. For example, with path "a.jpg", a uid of
                // "42" and 1000500 ms, remoteFile becomes "42_1000.jpg".
                val file = mSelectPath!![0]
                val lastDot = file.lastIndexOf('.')
                remoteFile = uid + "_" + System.currentTimeMillis() / 1000 + (if (lastDot >= 0) file.substring(lastDot) else "")
                Glide.with(this).load(mSelectPath!![0])
                        .bitmapTransform(transformationc, transformationr).into(_uploadImg)
                // Uploads under the "dream/" prefix while the local file is already shown in the
                // preview.
                imageUploader!!.upload(this, mSelectPath!![0], "dream/" + remoteFile!!, object : ImageUploader.OnUploading {
                    override fun onPreExecute() {
                        val toolbar = findViewById<Toolbar>(R.id.toolbar)
                        val item = toolbar.menu.findItem(R.id.menu_ok)
                        item.actionView = pb
                    }

                    override fun OnProgress(percentage: Int) {

                    }

                    override fun onResult(b: Boolean) {
                        // Only a true result marks success; after a false one, the next submit
                        // drops the image.
                        if (b) {
                            isUpLoadSuccess = true
                        }
                        val toolbar = findViewById<Toolbar>(R.id.toolbar)
                        val item = toolbar.menu.findItem(R.id.menu_ok)
                        item.actionView = null
                    }
                })
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Opens the photo picker with the current selection, and its result returns through
            // onActivityResult.
            R.id.img_newdream_upload_img -> Router.toPickOnePhotoA(this, mSelectPath, 0, 2)
        }
    }

    private fun chooseTag() {
        val tagsDialogF = DreamTagsDialogF()
        val bundle = Bundle()
        // The "tags" argument is set only when there are tags already.
        if (tagslist.size > 0) {
            bundle.putStringArrayList("tags", tagslist)
        }

        tagsDialogF.setArguments(bundle)
        tagsDialogF.show(supportFragmentManager, "dialog_fragment_tags")
    }

    /**
     * Empties the shared list, refills it from StrUtils.filterSame2, updates the hint, hides the
     * keyboard for both fields and refreshes the adapter.
     */
    override fun onTagDone(tags: Array<String>) {
        tagslist.clear()
        tagAdapter.notifyDataSetChanged()
        tagslist.addAll(StrUtils.filterSame2(tags))
        showTagHint()
        InputHelper.HideKeyboard(_title)
        InputHelper.HideKeyboard(_introduction)
        tagAdapter.notifyDataSetChanged()
    }

    private fun showTagHint() {
        if (tagslist.size > 0) {
            taghint.visibility = View.GONE
        } else {
            taghint.visibility = View.VISIBLE
        }
    }

    /**
     * The description, divider and scope row are always toggled together.
     */
    private fun showScope(show: Boolean) {
        if (show) {
            scopedesc.visibility = View.VISIBLE
            dividiwithscope.visibility = View.VISIBLE
            scope.visibility = View.VISIBLE
        } else {
            scopedesc.visibility = View.GONE
            dividiwithscope.visibility = View.GONE
            scope.visibility = View.GONE
        }
    }

}
