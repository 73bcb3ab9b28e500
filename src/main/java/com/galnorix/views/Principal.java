/*
 * Swing window that keeps a list of PDF beans in an editable table and runs one PDFTools operation
 * per button on the whole list. Added files go into the shared list files, which the table model
 * reads and writes directly, so edits to the include flags and sheet lists land in the beans
 * themselves. Each operation button first commits any open cell edit and, for some buttons, checks
 * every bean's sheet list against its page count. It then asks for an output folder, hands the
 * list to pdfTools.addFiles and calls the operation with that folder, reporting the returned path
 * or the error.
 */
package com.galnorix.views;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;

import com.galnorix.controllers.MenuActions;
import com.galnorix.controllers.ValidaData;
import com.galnorix.pdf.PDFFileBean;
import com.galnorix.pdf.PDFTools;

/**
 * Ventana principal: la lista de archivos agregados, con las opciones de cada uno, y un boton por
 * operacion de PDFTools.
 */
public class Principal extends JFrame
{

    /**
     * Shape shared by the PDFTools methods bound to the buttons: they take the output folder and
     * return a path that the caller then checks on disk.
     */
    private interface Operacion
    {

        String ejecutar(String pathDestino) throws Exception;
    }

    private PDFTools pdfTools = new PDFTools();
    /**
     * Backing list for the table rows and the input to every operation; row i of the table is
     * files.get(i), so after adding to it the model must fire a change event.
     */
    private List<PDFFileBean> files = new ArrayList<>();
    private ArchivosModel model = new ArchivosModel();
    private JTable tabla = new JTable(model);

    public Principal()
    {
        super("PDFTools Desktop");
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        MenuActions menuAyuda = new MenuActions();
        menuAyuda.setText("Ayuda");
        JMenuItem itemAyuda = new JMenuItem("Ayuda");
        itemAyuda.addActionListener(e -> menuAyuda.menuHelp());
        menuAyuda.add(itemAyuda);
        JMenuItem itemAcercaDe = new JMenuItem("Acerca de");
        itemAcercaDe.addActionListener(e -> menuAyuda.menuAcercaDe());
        menuAyuda.add(itemAcercaDe);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menuAyuda);
        setJMenuBar(menuBar);

        add(new JScrollPane(tabla), BorderLayout.CENTER);

        JPanel botones = new JPanel();
        JButton agregar = new JButton("Agregar PDF");
        agregar.addActionListener(e -> agregarPDF());
        botones.add(agregar);
        // The boolean chooses whether ejecutar checks each file's sheet list before running:
        // Quitar hojas and Unir hojas pass true, while Unir and Intercalar pass false and run
        // without that check.
        botones.add(boton("Unir", pdfTools::fullMerge, false));
        botones.add(boton("Intercalar", pdfTools::mergePDFIntercalado, false));
        botones.add(boton("Quitar hojas", pdfTools::quitarHojas, true));
        botones.add(boton("Unir hojas", pdfTools::mergeManual, true));
        add(botones, BorderLayout.SOUTH);

        // pack sizes the frame to its contents before a null reference component centres it on
        // screen.
        pack();
        setLocationRelativeTo(null);
    }

    private JButton boton(String texto, Operacion operacion, boolean validaHojas)
    {
        JButton boton = new JButton(texto);
        boton.addActionListener(e -> ejecutar(operacion, validaHojas));
        return boton;
    }

    private void agregarPDF()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileFilter(new FileNameExtensionFilter("Archivos PDF", "pdf"));
        // A cancelled or closed dialog adds nothing and fires no table event.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Each selected file is read separately; one that fails to load is reported by name and
        // skipped, while the rest are still added.
        for (File file : chooser.getSelectedFiles()) {
            try {
                files.add(new PDFFileBean(file, true, false, new String[0], true));
            } catch (Exception ex) {
                error("No se pudo leer el archivo " + file.getName() + ": " + ex.getMessage());
            }
        }
        // A single change event after the loop refreshes all rows, even when every file failed.
        model.fireTableDataChanged();
    }

    /**
     * Validation runs before the folder dialog, so a bad sheet list stops the run without asking
     * for a destination; the first failing file ends the check, and files with Incluir unchecked
     * are checked too.
     */
    private void ejecutar(Operacion operacion, boolean validaHojas)
    {
        // Guarda la celda que se esta editando antes de leer las hojas.
        if (tabla.isEditing()) {
            tabla.getCellEditor().stopCellEditing();
        }
        try {
            for (PDFFileBean bean : files) {
                if (validaHojas && !ValidaData.isValidNumberPages(bean.getConfiguration(), bean.getPages())) {
                    error("El archivo " + bean.getFile().getName() + " tiene " + bean.getPages() + " p\u00e1ginas, revise sus hojas.");
                    return;
                }
            }
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showDialog(this, "Guardar aqu\u00ed") != JFileChooser.APPROVE_OPTION) {
                return;
            }
            // The list is handed to pdfTools on every run, after the dialog, so the operation gets
            // it as it is at that moment, including rows added since the last run.
            pdfTools.addFiles(files);
            String destino = operacion.ejecutar(chooser.getSelectedFile().getAbsolutePath());
            // A returned path with no file behind it is taken to mean nothing was written, and is
            // reported as no sheets to join rather than as success.
            if (!new File(destino).exists()) {
                error("No se cre\u00f3 el archivo: no hay hojas que unir.");
                return;
            }
            JOptionPane.showMessageDialog(this, "Archivo creado:\n" + destino, "PDFTools Desktop", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            error("No se pudo crear el archivo: " + ex.getMessage());
        }
    }

    private void error(String mensaje)
    {
        JOptionPane.showMessageDialog(this, mensaje, "PDFTools Desktop", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Table view over files: columns 0 and 1 show name and page count read-only, 2 and 3 are check
     * boxes bound to the include flags, and 4 is the sheet list as comma text.
     */
    private class ArchivosModel extends AbstractTableModel
    {

        private String[] columnas = {"Archivo", "P\u00e1ginas", "Incluir", "Incluye portada", "Hojas"};

        @Override
        public int getRowCount()
        {
            return files.size();
        }

        @Override
        public int getColumnCount()
        {
            return columnas.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return columnas[column];
        }

        @Override
        public Class<?> getColumnClass(int column)
        {
            // Returning Boolean.class for columns 2 and 3 makes JTable render and edit them as
            // check boxes, which the Boolean casts in setValueAt rely on.
            return column == 2 || column == 3 ? Boolean.class : Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            return column >= 2;
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            PDFFileBean bean = files.get(row);
            switch (column) {
                case 0:
                    return bean.getFile().getName();
                case 1:
                    return bean.getPages();
                case 2:
                    return bean.isIncludeFile();
                case 3:
                    return bean.isIncludeFrontPage();
                default:
                    // Joins the sheets with commas, the same format setValueAt splits, so an
                    // unchanged edit round-trips.
                    return String.join(",", bean.getConfiguration());
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column)
        {
            PDFFileBean bean = files.get(row);
            if (column == 2) {
                bean.setIncludeFile((Boolean) value);
            } else if (column == 3) {
                bean.setIncludeFrontPage((Boolean) value);
            } else {
                // Removes all whitespace and then splits on commas: " 3, 1 " becomes "3,1" and
                // then {"3", "1"}; an empty cell gives an empty array instead of the {""} that
                // split would return.
                String hojas = value.toString().replaceAll("\\s", "");
                bean.setConfiguration(hojas.isEmpty() ? new String[0] : hojas.split(","));
            }
        }
    }

    public static void main(String[] args)
    {
        // Builds and shows the window on the Swing event thread.
        SwingUtilities.invokeLater(() -> new Principal().setVisible(true));
    }
}
