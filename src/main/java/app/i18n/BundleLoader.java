package app.i18n;

import java.util.ResourceBundle;

/**
 * 资源组加载器接口
 * 
 *
 */
public interface BundleLoader {

	/**
	 * 加载属性文件
	 * @param pbBundle 资源
	 */
	void load(ResourceBundle pbBundle);
}
