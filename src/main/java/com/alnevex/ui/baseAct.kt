/*
 * Base activity whose onCreate sets content from getViewId, or from getView when that id is -1,
 * and then calls setViewData.
 */
package com.alnevex.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

open class baseAct : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewID = getViewId()
        if (viewID!=-1){
            setContentView(viewID)
        }else{
            // If getView also returns null, no content view is set, yet setViewData still runs.
            getView()?.apply {
               setContentView(this)
            }
        }
        setViewData()

    }

    open fun getViewId():Int{
        return -1
    }

    open fun getView():View?{
        return null
    }

    open fun setViewData(){

    }

}
