package com.vivo.agent.caption.acvitity

import androidx.appcompat.app.AppCompatActivity

/**
 * Base activity of the caption settings pages.
 */
open class PrivacyCompatActivity : AppCompatActivity()
