package com.obvetor.application.activity_fragments.common;

import com.obvetor.application.activity_fragments.base.BaseActivity;

public class GalleryActivity extends BaseActivity {
}
