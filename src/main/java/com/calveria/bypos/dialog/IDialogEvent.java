package com.calveria.bypos.dialog;

/**
 * Events passed to IDialogListener.onSelect.
 */
public enum IDialogEvent {
	SURE,   // 选择确认
	CANCEL, // 选择取消
	CHOOSE, // 确定选择
	DISMISS, // 对话框关闭
}
