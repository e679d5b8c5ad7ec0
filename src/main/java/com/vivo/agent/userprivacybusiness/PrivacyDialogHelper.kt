/*
 * Keeps one lazily created PrivacyUpdateController behind a weak reference and forwards each show
 * request to it, falling back to the application context when none is given.
 */
package com.vivo.agent.userprivacybusiness

import android.content.Context
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.dialog.DialogActionListener
import java.lang.ref.WeakReference

object PrivacyDialogHelper {
    private var controllerRef: WeakReference<PrivacyUpdateController>? = null

    @JvmOverloads
    fun show(
        context: Context?,
        listener: DialogActionListener? = null,
        requestPermissions: Boolean = false,
        dialogTypeAlert: Boolean = true,
        hasFunctionDialog: Boolean = true
    ): Boolean {
        // If the controller has been garbage collected since the last call, a new one with fresh
        // dialogs replaces it.
        var controller = controllerRef?.get()
        if (controller == null) {
            controller = PrivacyUpdateController()
            controllerRef = WeakReference(controller)
        }
        val safeContext = context ?: AgentApplication.getAppContext()
        return controller.showDialog(safeContext, listener, requestPermissions, dialogTypeAlert, hasFunctionDialog)
    }
}
