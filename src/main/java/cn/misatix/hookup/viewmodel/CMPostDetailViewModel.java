/*
 * Adds no members; all state comes from CMCoreViewModel.
 */
package cn.misatix.hookup.viewmodel;

public class CMPostDetailViewModel extends CMCoreViewModel {
}
