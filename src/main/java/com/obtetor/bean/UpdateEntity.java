/*
 * Serializable holder for the update-check reply, returned by UpdateParser and read by
 * UpdateCheckTask. Its public fields are all strings, and toString lists them for logging.
 */
package com.obtetor.bean;

import java.io.Serializable;

public class UpdateEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String code;
    public String msg;

    public String new_code;
    public String desc;
    public String up_url;
    public String is_force_update;

    @Override
    public String toString() {
        return "UpdateEntity [code=" + code + ", msg=" + msg + ", new_code="
                + new_code + ", desc=" + desc + ", up_url=" + up_url
                + ", is_force_update=" + is_force_update + "]";
    }
}
