// Stand-in for the edmodo cropper's CropImageView: only its Guidelines setting, which the replacement cropper ignores.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {OFF, ON}
}
