/*
 * Renders a strip of up to three member avatars taken from users, followed by one trailing button
 * slot. That slot either shows how many more members exist or an optional invite control.
 * getItemCount derives the slot count from total_users, getItemViewType marks the last slot as the
 * button, and onBindViewHolder binds avatars by position and the button from total_users and
 * showInvite. Tapping an avatar opens that user through Router, and tapping the button calls
 * userslist.
 */
package so.nian.android.mvp.views.adapters

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide

import jp.wasabeef.glide.transformations.CropCircleTransformation

import so.nian.android.R
import so.nian.android.mvp.views.viewholders.ViewHolderDreamStepsHeadUsers
import so.nian.android.mvp.views.viewholders.ViewHolderDreamStepsHeadUsersBtn
import so.nian.util.HeadUtils
import so.nian.util.Router
import so.nian.util.ToastHelper

class UsersAdapter(val activity: AppCompatActivity, var total_users : Int, var appuid: String, val users: ArrayList<String>, val userslist: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only when total_users is 3 or less, where it toggles both the button and the cross
     * together.
     */
    var showInvite = false
    /**
     * Shared by every avatar load so each head is cropped to a circle from Glide's bitmap pool.
     */
    val transformationc = CropCircleTransformation(Glide.get(activity).bitmapPool)
    companion object {
        val TYPE_IMAGE = 0
        var TYPE_BTN = 1
            private set
    }

    override fun onBindViewHolder(hold: RecyclerView.ViewHolder?, position: Int) {
        val type = getItemViewType(position)
        if(hold != null){
            if(type == TYPE_BTN){
                val holder = hold as ViewHolderDreamStepsHeadUsersBtn
                // Beyond three members the button shows the remainder with a cap, so 5 total gives
                // +2 and 150 gives 99+.
                if(total_users > 3){
                    holder.usersBtn.visibility = View.VISIBLE
                    if((total_users - 3) > 99){
                        holder.usersBtn.text = "99+"
                    }else{
                        holder.usersBtn.text = "+${(total_users - 3)}"
                    }
                    holder.cross.visibility = View.GONE
                }else{
                    holder.usersBtn.visibility = if(showInvite) View.VISIBLE else View.GONE
                    holder.cross.visibility = if(showInvite) View.VISIBLE else View.GONE
                }

                holder.usersBtn.setOnClickListener {
                    userslist()
                }

                // A long press shows the full total_users count as a toast and consumes the event.
                holder.usersBtn.setOnLongClickListener {
                    ToastHelper.show(holder.view.context , total_users.toString())
                    true
                }
            }else if(type == TYPE_IMAGE){
                val holder = hold as ViewHolderDreamStepsHeadUsers
                // The slot count follows total_users rather than users.size, so slots beyond the
                // list get no image load.
                if(position < users.size){
                    HeadUtils.load(activity , holder.usersimage ,appuid, users[position] ,R.drawable.nian_head_default ,transformationc)
                }

                // The click handler opens a user only when users has an entry for this position.
                holder.usersimage.setOnClickListener {
                    if(position < users.size){
                        Router.toPersonA(activity,users[position])
                    }
                }
            }
        }
    }

    // Up to three avatars plus one trailing button slot
    override fun getItemCount(): Int {
        // total_users 1 gives one avatar plus the button, and 2 gives two plus the button. Any
        // other value, including 0, gives four slots.
        return when(total_users){
            1 -> 2
            2 -> 3
            else -> 4
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        val holder : RecyclerView.ViewHolder
        if(viewType == TYPE_BTN){
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_users_item_btn,parent,false)
            holder = ViewHolderDreamStepsHeadUsersBtn(view)
        }else{
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_users_item,parent,false)
            holder = ViewHolderDreamStepsHeadUsers(view)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // The button is always the last slot, found from itemCount. With total_users 2 the count
        // is 3, so position 2 is TYPE_BTN and positions 0 and 1 are images.
        return when(itemCount){
            2 -> if(position == 1) TYPE_BTN else TYPE_IMAGE
            3 -> if(position == 2) TYPE_BTN else TYPE_IMAGE
            4 -> if(position == 3) TYPE_BTN else TYPE_IMAGE
            else -> 0
        }
    }
}
