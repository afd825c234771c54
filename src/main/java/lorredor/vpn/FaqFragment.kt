/*
 * Inflates the FAQ screen from fragment_faq and keeps no state of its own.
 */
package lorredor.vpn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ath.easyvpn.R

/**
 * The questions and answers of the FAQ screen.
 */
class FaqFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // false, because the fragment manager attaches the view to the container itself.
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }
}
