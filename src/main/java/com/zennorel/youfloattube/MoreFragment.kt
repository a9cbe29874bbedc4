/*
 * Builds a screen with two tappable rows: one opens BackupActivity, and the other opens a dialog
 * where the user saves their own YouTube API key through Global. Dependencies are injected in
 * onCreate, before any click can reach the analytics instance. The fragment also hides three menu
 * items from the host's options menu while it is shown.
 */
package com.zennorel.youfloattube

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.zennorel.youfloattube.dependencyinjection.MyRepository
import com.google.firebase.analytics.FirebaseAnalytics

import javax.inject.Inject

/**
 * A simple [Fragment] subclass.
 *
 *
 * Use the [MoreFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MoreFragment : Fragment(), View.OnClickListener {

    private var param1: String? = null
    private var param2: String? = null
    @Inject
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    @Inject
    lateinit var myRepository: MyRepository

    /**
     * Both rows share this listener and are told apart by view id. A null view, or any other id,
     * does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.backup_layout -> startActivity(Intent(activity, BackupActivity::class.java))
            R.id.backup_layout1 -> addAPIKey()
        }
    }

    private fun addAPIKey() {

        val inputDialog = InputDialog(context)
        inputDialog.setTheme()

        inputDialog.setTitle("Add youtube API key")
        inputDialog.setInput1ViewHint("Enter youtube API key")
        // Prefills the key already saved, so the user edits it instead of retyping it.
        inputDialog.setInputView1Text(Global.getOwnAuthKey())

        // An empty entry only shows a toast and leaves the dialog open. A non-empty one is stored,
        // logged as an analytics event with an empty bundle, and then the dialog closes.
        inputDialog.setPositiveButton("Save") {
            if (inputDialog.inputView1Text.isEmpty()) {
                Toast.makeText(context, "Please enter youtube API key", Toast.LENGTH_SHORT).show()
            } else {

                Global.setOwnAuthKey(inputDialog.inputView1Text)
                val bundle = Bundle()
                mFirebaseAnalytics.logEvent("AddAPIKey", bundle)
                inputDialog.dismiss()

            }
        }

        inputDialog.setNegativeButton("Cancel") {
            inputDialog.dismiss()
        }

        inputDialog.show()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run here, because onClick and the Save handler use mFirebaseAnalytics.
        MyApplication.component.inject(this)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Without this call the host never calls onPrepareOptionsMenu, and the three items would
        // stay visible.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This fragment is the click listener, so onClick sees the row's id.
        view!!.findViewById<ConstraintLayout>(R.id.backup_layout).setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.backup_layout1).setOnClickListener(this)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.action_search).isVisible = false
        menu.findItem(R.id.action_add_to_playlist).isVisible = false
        menu.findItem(R.id.action_add).isVisible = false
    }

    companion object {
        /**
         * JvmStatic lets Java callers use MoreFragment.newInstance directly. The values travel in
         * the arguments Bundle and are read back in onCreate.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): MoreFragment {
            val fragment = MoreFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
