package org.garvevo.tobiasschulz.video.camera;

/**
 * Type of CameraManager's iv field, which nothing sets or reads yet.
 */
public class ImageView {
}
