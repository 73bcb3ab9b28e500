/*
 * Menu handlers that open a help address in the system browser and show an about dialog, with this
 * menu as the parent of each dialog.
 */
package com.galnorix.controllers;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JMenu;
import javax.swing.JOptionPane;

public class MenuActions extends JMenu
{

    public void menuHelp()
    {
        // Desktop is null when the platform lacks it; then, or when browsing is unsupported, the
        // method returns without showing anything.
        Desktop desktop = java.awt.Desktop.isDesktopSupported() ? java.awt.Desktop.getDesktop() : null;
        if (desktop != null && desktop.isSupported(java.awt.Desktop.Action.BROWSE)) {

            try {
                URI uri = new java.net.URI("http://www.docsuite.example/s/pdftools");
                desktop.browse(uri);
            } catch (Exception ex) {
                // Any failure while building the address or browsing shows the address for the
                // user to type by hand, and prints the error to standard output.
                JOptionPane.showMessageDialog(this,
                        "No se pudo abrir la ayuda, por favor escriba la siguiente url en su navegador web de preferencia:\nwww.docsuite.example/s/pdftools",
                        "PDFTools Desktop",
                        JOptionPane.ERROR_MESSAGE);
                System.out.println("No se pudo abrir el navegador: " + ex);
            }
        }
    }

    public void menuAcercaDe()
    {
        JOptionPane.showMessageDialog(this,
                "Autor: jdoe(Juan P\u00e9rez)\nmail: pdftools@docsuite.example",
                "Aceca de PDFTools Desktop",
                JOptionPane.INFORMATION_MESSAGE);

    }

}
