package com.github.bradaza.circularprogressview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int backgroundAlphaEnabled = 2130968629;

    public static final int backgroundColor = 2130968630;

    public static final int max = 2130968953;

    public static final int progress = 2130969004;

    public static final int progressBarColor = 2130969005;

    public static final int progressBarThickness = 2130969008;

    public static final int progressThumb = 2130969010;

    public static final int reverse = 2130969033;

    public static final int shadow = 2130969047;

    public static final int startingAngle = 2130969067;

    private attr() {}
  }

  public static final class string {
    public static final int define_androidCircularProgressView = 2131624145;

    public static final int library_androidCircularProgressView_author = 2131624272;

    public static final int library_androidCircularProgressView_authorWebsite = 2131624273;

    public static final int library_androidCircularProgressView_classPath = 2131624274;

    public static final int library_androidCircularProgressView_isOpenSource = 2131624275;

    public static final int library_androidCircularProgressView_libraryDescription = 2131624276;

    public static final int library_androidCircularProgressView_libraryName = 2131624277;

    public static final int library_androidCircularProgressView_libraryVersion = 2131624278;

    public static final int library_androidCircularProgressView_libraryWebsite = 2131624279;

    public static final int library_androidCircularProgressView_licenseId = 2131624280;

    public static final int library_androidCircularProgressView_owner = 2131624281;

    public static final int library_androidCircularProgressView_repositoryLink = 2131624282;

    public static final int library_androidCircularProgressView_year = 2131624283;

    private string() {}
  }

  public static final class styleable {
    public static final int CircularProgressView_backgroundAlphaEnabled = 0;

    public static final int CircularProgressView_backgroundColor = 1;

    public static final int CircularProgressView_max = 2;

    public static final int CircularProgressView_progress = 3;

    public static final int CircularProgressView_progressBarColor = 4;

    public static final int CircularProgressView_progressBarThickness = 5;

    public static final int CircularProgressView_progressThumb = 6;

    public static final int CircularProgressView_reverse = 7;

    public static final int CircularProgressView_shadow = 8;

    public static final int CircularProgressView_startingAngle = 9;

    public static final int[] CircularProgressView = {
      2130968629, 2130968630, 2130968953, 2130969004, 2130969005, 2130969008, 2130969010,
      2130969033, 2130969047, 2130969067
    };

    private styleable() {}
  }
}
