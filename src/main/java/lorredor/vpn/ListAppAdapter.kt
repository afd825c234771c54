/*
 * Binds a mixed list of DeviceApp and PopularApp items into square grid tiles that are itemWidth
 * pixels wide. getItemViewType picks the tile type from each item's runtime class,
 * onCreateViewHolder builds the matching holder from the shared item layout, and onBindViewHolder
 * casts the item and fills the tile. Device tiles launch their app directly. Popular tiles either
 * launch a local package or pass the package name to the onAppSelect listener, which the owner
 * must set before tiles are clicked.
 */
package lorredor.vpn

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import lorredor.vpn.custom.MenuFont

import com.ath.easyvpn.R
import com.bumptech.glide.Glide

class ListAppAdapter(
    val listApplicationInfo: List<Any>,
    val itemWidth: Int,
    val packageManager: PackageManager
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * While this is null, clicks on non-local popular tiles do nothing.
     */
    var onAppSelect: OnAppSelect? = null

    companion object {
        val TYPE_POPUPAR = 0
        val TYPE_OTHER = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_OTHER) {
            return ListAppViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_list_app,
                    parent,
                    false
                )
            )
        }
        return ListPopularAppViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_list_app,
                parent,
                false
            )
        )
    }

    override fun getItemCount() = listApplicationInfo.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The view type comes from getItemViewType for the same position, so the holder class
        // always matches the item and both casts hold.
        if (getItemViewType(position) == TYPE_OTHER) {
            (holder as ListAppViewHolder).setData(listApplicationInfo[position] as DeviceApp)
        } else {
            (holder as ListPopularAppViewHolder).setData(listApplicationInfo[position] as PopularApp)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (listApplicationInfo[position] is PopularApp)
            return TYPE_POPUPAR
        return TYPE_OTHER
    }

    inner class ListAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(applicationInfo: DeviceApp) {
            // Overwriting the inflated layout params makes every cell a square of the width
            // computed by the owner.
            itemView.layoutParams.width = itemWidth
            itemView.layoutParams.height = itemWidth
            itemView.setOnClickListener {
                val launchIntentForPackage =
                    packageManager.getLaunchIntentForPackage(applicationInfo.applicationInfo.packageName)
                // Some installed apps have no launchable activity; getLaunchIntentForPackage then
                // returns null and a toast is shown instead.
                launchIntentForPackage?.let {
                    itemView.context.startActivity(it)
                } ?: run {
                    Toast.makeText(itemView.context, "Sorry, can't open this app *_*", Toast.LENGTH_LONG).show()
                }
            }
            Glide.with(itemView.context).load("").placeholder(applicationInfo.appIcon)
                .into(itemView.findViewById<ImageView>(R.id.iv_app_icon))
            itemView.findViewById<MenuFont>(R.id.tv_app_name).text = applicationInfo.appName
        }
    }

    inner class ListPopularAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(applicationInfo: PopularApp) {
            itemView.layoutParams.width = itemWidth
            itemView.layoutParams.height = itemWidth
            itemView.setOnClickListener {
                if (applicationInfo.type == PopularApp.TYPE_LOCAL) {
                    val launchIntentForPackage = packageManager.getLaunchIntentForPackage(applicationInfo.packageName)
                    itemView.context.startActivity(launchIntentForPackage)
                } else if (onAppSelect != null) {
                    onAppSelect?.onAppSelect(applicationInfo.packageName)
                }
            }
            // A local tile reads its icon from the package manager, whose getApplicationInfo
            // throws NameNotFoundException if the package is absent, so TYPE_LOCAL entries must
            // name installed apps. Other tiles fetch the icon from the image URL with Glide.
            if (applicationInfo.type == PopularApp.TYPE_LOCAL) {
                val applicationIcon: Drawable = packageManager
                    .getApplicationIcon(packageManager.getApplicationInfo(applicationInfo.packageName, 0))
                itemView.findViewById<ImageView>(R.id.iv_app_icon).setImageDrawable(applicationIcon)
            } else {
                Glide.with(itemView.context).load(applicationInfo.image)
                    .into(itemView.findViewById<ImageView>(R.id.iv_app_icon))
            }
            itemView.findViewById<MenuFont>(R.id.tv_app_name).text = applicationInfo.name
        }
    }

    /**
     * Callback through which the adapter hands the package name of a selected non-local tile back
     * to its owner.
     */
    interface OnAppSelect {
        fun onAppSelect(packgeName: String)
    }
}
