package com.quadavio.download;

public final class R {
  private R() {}

  public static final class string {
    public static int hg_download_downloading = 2131820860;

    public static int hg_download_pause = 2131820861;

    private string() {}
  }
}
