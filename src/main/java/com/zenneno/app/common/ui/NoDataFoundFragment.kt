/*
 * Shows a placeholder screen made of an icon-font character above a message. newInstance stores
 * both strings in the arguments, onCreate reads them into the fields, and onViewCreated writes
 * them into the two text views of the inflated layout.
 */
package com.zenneno.app.common.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenneno.app.R

/**
 * Key that newInstance writes and onCreate reads, so both must use this same constant.
 */
private const val KEY_CHARACTER = "char"

private const val KEY_TEXT = "text"

class NoDataFoundFragment : Fragment() {

    lateinit var resource: String
    lateinit var text: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws when the fragment has no arguments, as when it is built without
        // newInstance.
        resource = arguments!!.getString(KEY_CHARACTER)
        text = arguments!!.getString(KEY_TEXT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_no_data_found, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNoDataContent(resource, text)
    }

    fun setNoDataContent(resource: String, text: String) {
        // view is only set once onCreateView has returned, so this works from onViewCreated
        // onward.
        view.findViewById<RobotoTextView>(R.id.noDataText).setText(text)
        view.findViewById<IconTextView>(R.id.noDataIcon).setText(resource)
    }

    /**
     * Factory method
     * */
    companion object {
        fun newInstance(characterFromIconFont: String, text: String): NoDataFoundFragment {
            val args: Bundle = Bundle()
            args.putString(KEY_CHARACTER, characterFromIconFont)
            args.putString(KEY_TEXT, text)
            val fragment = NoDataFoundFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
