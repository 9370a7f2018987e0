package com.selrovan.android.notice
