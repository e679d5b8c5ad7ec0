package com.vivo.speechsdk.synthesis.dispatch;

public class EventDispatcher2 {
}
