package com.hc.domain;

import java.io.Serializable;

/**
 * The remote media player (STB) last used for remote interaction. SharedPreUtil keeps it in the
 * preferences in serialized form.
 */
public class RemoteMediaPlayerDevice implements Serializable {

    private static final long serialVersionUID = 1L;
}
