/*
 * Value object carrying a download result code, a level and a message. DownloadTask switches on
 * the code (0, 2, 5, other) and DownloadFailedTask checks for 22.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

/**
 * 下载状态
 *
 */
public class DownloadState {
    /**错误状态码**/
    private int code;
    /**级别**/
    private int level;
    /**错误信息**/
    private String message;

    public DownloadState(int code, int level,String msg){
        this.code = code;
        this.level = level;
        this.message = msg;
    }

    /**
     * The two-argument form defaults the level to 10.
     */
    public DownloadState(int code, String msg){
        this.code = code;
        this.level = 10;
        this.message = msg;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("DownloadState{");
        sb.append("code=")
            .append(code)
            .append(", msg='")
            .append(message)
            .append("'}");
        return sb.toString();
    }

    public final int getCode() {
        return code;
    }

    /**
     * Code 22 makes DownloadFailedTask skip its state update.
     */
    public final void setCodeCancelled()
    {
    	code = 22;
    }
    
    public final String getMessage() {
        return message;
    }
}
