package com.selvibex.kfan.radio;

parcelable RadioState;
