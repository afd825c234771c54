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

/**
 * Shows apps as tiles read by index, so the list must not change without notifying the adapter.
 */
class ListPopularAppAdapter(
    val listApplicationInfo: List<PopularApp>,
    val itemWidth: Int,
    val packageManager: PackageManager
) : RecyclerView.Adapter<ListPopularAppAdapter.ListPopularAppViewHolder>() {

    inner class ListPopularAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(applicationInfo: PopularApp) {
            // Width and height both use itemWidth, so every tile is square whatever the layout
            // sets.
            itemView.layoutParams.width = itemWidth
            itemView.layoutParams.height = itemWidth
            itemView.setOnClickListener {
                // Local entries launch the installed package; others go to onAppSelect, and
                // nothing happens when no listener is set.
                if (applicationInfo.type == PopularApp.TYPE_LOCAL) {
                    val intent =
                        packageManager.getLaunchIntentForPackage(applicationInfo.packageName)
                    itemView.context.startActivity(intent)
                } else {
                    onAppSelect?.onAppSelect(applicationInfo.packageName)
                }
            }
            // Local icons come from the installed package, where getApplicationInfo throws
            // NameNotFoundException if it is absent; other entries load image through Glide.
            if (applicationInfo.type == PopularApp.TYPE_LOCAL) {
                val imgView = packageManager.getApplicationIcon(
                    packageManager.getApplicationInfo(
                        applicationInfo.packageName,
                        0
                    )
                )
                itemView.findViewById<ImageView>(R.id.iv_app_icon).setImageDrawable(imgView)
            } else {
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
        holder.setData(listApplicationInfo[position])
    }

    override fun getItemCount() = listApplicationInfo.size

    interface OnAppSelect {
        fun onAppSelect(packgeName: String)
    }

    /**
     * Receives taps on non-local entries only; null leaves those taps without effect.
     */
    var onAppSelect: OnAppSelect? = null
}
