package com.vivo.speechsdk.module.ttsonline.net;

public class HttpService {
}
