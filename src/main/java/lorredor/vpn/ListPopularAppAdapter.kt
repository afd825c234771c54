/*
 * Shows popular apps as square tiles in a RecyclerView, each with an icon and a name.
 * onCreateViewHolder inflates the tile layout, and onBindViewHolder hands the entry at that
 * position to the holder's setData, which sizes the tile, picks the icon source and wires the tap.
 * Entries of the local type use the shared PackageManager for both icon and launch. Other entries
 * load their image with Glide and report their package name to onAppSelect, which callers set
 * after construction.
 */
package lorredor.vpn

import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import lorredor.vpn.custom.MenuFont
import com.ath.easyvpn.R
import com.bumptech.glide.Glide

class ListPopularAppAdapter(
    val listApplicationInfo: List<PopularApp>,
    val itemWidth: Int,
    val packageManager: PackageManager
) : RecyclerView.Adapter<ListPopularAppAdapter.ListPopularAppViewHolder>() {

    /**
     * Inner, so each holder reads the adapter's itemWidth, packageManager and onAppSelect
     * directly.
     */
    inner class ListPopularAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(applicationInfo: PopularApp) {
            // Width and height both take itemWidth, so every tile is square whatever size the
            // layout file gives it.
            itemView.layoutParams.width = itemWidth
            itemView.layoutParams.height = itemWidth
            itemView.setOnClickListener {
                // Local entries launch the installed package, and nothing happens when it has no
                // launcher; others go to onAppSelect, and nothing happens when no listener is set.
                if (applicationInfo.type == PopularApp.TYPE_LOCAL) {
                    val intent =
                        packageManager.getLaunchIntentForPackage(applicationInfo.packageName)
                    intent?.let { itemView.context.startActivity(it) }
                } else {
                    onAppSelect?.onAppSelect(applicationInfo.packageName)
                }
            }
            // Local icons come from the installed package, and a package that is gone leaves the
            // icon empty; other entries load image through Glide.
            if (applicationInfo.type == PopularApp.TYPE_LOCAL) {
                val appIcon = try {
                    packageManager.getApplicationIcon(
                        packageManager.getApplicationInfo(
                            applicationInfo.packageName,
                            0
                        )
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
                itemView.findViewById<ImageView>(R.id.iv_app_icon).setImageDrawable(appIcon)
            } else {
                // The image string goes to Glide as is, so it may be any model Glide can load,
                // such as a URL.
                Glide.with(itemView.context).load(applicationInfo.image)
                    .into(itemView.findViewById<ImageView>(R.id.iv_app_icon))
            }
            itemView.findViewById<MenuFont>(R.id.tv_app_name).text = applicationInfo.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListPopularAppViewHolder {
        return ListPopularAppViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_app, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ListPopularAppViewHolder, position: Int) {
        // Position indexes the list passed to the constructor, so it must stay within
        // getItemCount.
        holder.setData(listApplicationInfo[position])
    }

    override fun getItemCount() = listApplicationInfo.size

    interface OnAppSelect {
        fun onAppSelect(packgeName: String)
    }

    /**
     * The click lambda reads this when the tile is tapped, not when it is bound, so setting it
     * later still reaches tiles that are already shown.
     */
    var onAppSelect: OnAppSelect? = null
}
