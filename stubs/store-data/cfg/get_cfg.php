{
  "theme_cfg": "{{base}}/theme_config.txt",
  "wallpaper_cfg": "{{base}}/wallpaper_cfg.txt"
}
