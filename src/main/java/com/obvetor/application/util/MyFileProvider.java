package com.obvetor.application.util;

import androidx.core.content.FileProvider;

//File provider that allows to share files.
public class MyFileProvider extends FileProvider {
}
