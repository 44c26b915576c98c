/*
 * Shows a fixed-size dialog with a count message and, when its handle image is tapped, opens the
 * invite web page in WebViewDetailActivity and closes itself. The layout is inflated at
 * construction, but the views are looked up, the listener attached and the text filled only in
 * onCreate, so updateCount changes nothing before the dialog is first shown.
 */
package com.zentezo.safeschool.widget

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zentezo.safeschool.R
import com.zentezo.safeschool.config.ServerUrls
import com.zentezo.safeschool.general.WebViewDetailActivity
import com.zentezo.safeschool.ui.RequestParams
import com.zentezo.safeschool.utils.DisplayUtils

/**
 * @ClassName: InviteDialog
 * @Description: 邀请提示对话框
 */
class InviteDialog(private val context: Context, private val message: String) : AlertDialog(context), View.OnClickListener {

    private var countView: TextView? = null

    private var handleView: ImageView? = null

    private val contentView: View?

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.invite_get_view, null)
    }

    /**
     * @MethodName: bindViews
     * @MethodDescription: 初始化View
     */
    private fun bindViews() {
        countView = contentView!!.findViewById<TextView>(R.id.txt_invite_count)
        handleView = contentView!!.findViewById<ImageView>(R.id.img_invite_handle)
    }

    /**
     * @MethodName: bindListeners
     * @MethodDescription: 绑定监听
     */
    private fun bindListeners() {
        handleView?.setOnClickListener(this)
    }

    /**
     * @MethodName: updateCount
     * @MethodDescription: 更新对话框中显示的文字
     */
    fun updateCount() {
        // Puts message into the invite_count string resource; while countView is still null, the
        // safe call skips this.
        countView?.setText(context.getString(R.string.invite_count, message))
    }

    override fun onClick(v: View) {
        var xx = false
        val id = v.id
        // Only a click on the handle image counts; any other view leaves the flag false and
        // nothing happens.
        if (handleView != null && id == handleView!!.id) {
            xx = true
        }
        if (xx) {
            // The URL is myInviteUrl, then "/sid/", then the built user parameters.
            val url = ServerUrls.myInviteUrl + "/sid/" + RequestParams.buildUserParams()
            val intent = Intent()
            intent.putExtra("URL", url)
            intent.putExtra("MIDDLE_TITLE", context.getString(R.string.my_invite))
            intent.putExtra("IS_NEED_SID", false)
            intent.setClass(context, WebViewDetailActivity::class.java)
            context.startActivity(intent)
            // Closes the dialog after starting the web page.
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentView!!)
        var lp = window!!.attributes
        lp.width = DisplayUtils.dpToPx(300f)
        // Height follows width at a fixed ratio: if dpToPx gives 900 px, the height is 900 /
        // 1.3134328 ≈ 685.2, cut to 685.
        lp.height = (lp.width.toFloat() / 1.3134328f).toInt()
        window!!.attributes = lp
        bindViews()
        bindListeners()
        updateCount()
    }

}
