/*
 * Dialog click listener whose onClick ignores both arguments and does nothing.
 */
package lorredor.vpn

import android.content.DialogInterface

class MainActivityRateDialogListener2 constructor() : DialogInterface.OnClickListener {

    override fun onClick(p0: DialogInterface?, p1: Int) {
    }

}
