/*
 * List model whose entries come from DialogSound.localizeAll applied to the options row chosen by
 * the owning dialog's index.
 */
package com.zalvadex.avsstudio.view.dialog;

import javax.swing.AbstractListModel;

final class SoundNameListModel extends AbstractListModel {
    private DialogSound sound;
    private String[] items;

    SoundNameListModel(final DialogSound sound) {
        this.sound = sound;
        // Computed only once here, so later changes to the dialog's index do not update this list,
        // and the index must be valid for options.
        this.items = DialogSound.localizeAll(DialogSound.options[this.sound.index]);
    }

    @Override
    public final int getSize() {
        return this.items.length;
    }

    @Override
    public final Object getElementAt(final int index) {
        return this.items[index];
    }
}
