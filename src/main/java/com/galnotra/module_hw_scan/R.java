package com.galnotra.module_hw_scan;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int ic_scan = 2131230962;

    private drawable() {}
  }

  public static final class layout {
    public static final int layout_floating_scan = 2131493012;

    private layout() {}
  }
}
