package com.vivo.agent.newexecution.model

/**
 * One page of an app as read from the assets pageinfo/<pkg>.page.json.
 */
class PageInfoOfApp
