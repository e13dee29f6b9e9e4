/*
 * Adds no members; all state comes from CoreViewModel.
 */
package cn.misatix.hookup.viewmodel;

public class CropViewModel extends CoreViewModel {
}
