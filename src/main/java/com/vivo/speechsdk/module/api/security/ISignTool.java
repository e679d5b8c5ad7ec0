package com.vivo.speechsdk.module.api.security;

public interface ISignTool {
}
