package com.vivo.speechsdk.asr.service;

public class RecognizerService {
}
