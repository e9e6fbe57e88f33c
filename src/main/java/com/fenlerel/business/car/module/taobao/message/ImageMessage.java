/*
 * WeChat message carrying an uploaded media id, typed as "image".
 */
package com.fenlerel.business.car.module.taobao.message;

public class ImageMessage extends Message {
    public String media_id;
    public ImageMessage(String mediaId){
        this.media_id = mediaId;
    }

    @Override
    public String type(){
        return "image";
    }
}
