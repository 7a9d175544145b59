// Stand-in for the GalleryFinal picture picker (cn.finalteam.galleryfinal), which can't be had here.
package cn.finalteam.galleryfinal;

/** 选项只被接受：替身不做裁剪、编辑、旋转或预览。 */
public class FunctionConfig {

    public static class Builder {
        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setCropSquare(boolean enable) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        /**
         * Setters drop their flags, so this config holds none of them; GalleryFinal's builder
         * stores each one.
         */
        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
